/*
 * Supplies one PhotoViewerFragment per page of the content screen's photo list, built from three
 * parallel string arrays of file names, titles and captions. The page count is the length of the
 * file-name array, read from resources on each call. Fragments returned by instantiateItem are
 * tracked by position as weak references, so getFragment can reach a live page without keeping it
 * from being collected; destroyItem clears that reference.
 */
package com.mivorio.dev510348.app502658;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class Gallery67754PhotoPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Maps page position to a WeakReference of its fragment; entries are cleared, not removed, so
	 * a lookup may find a reference whose target is null.
	 */
	private Map references = new HashMap();
	final Gallery67754_Content content;

    /**
     * Returns null both for positions never instantiated and for fragments destroyed or collected.
     */
    public Fragment getFragment(int key) {
        WeakReference reference = (WeakReference) references.get(key);
        if (reference != null) {
            return (Fragment) reference.get();
        } else {
            return null;
        }
    }
    
    public Gallery67754PhotoPagerAdapter(Gallery67754_Content content, FragmentManager fm) {
        super(fm);
        this.content = content;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        WeakReference reference = (WeakReference) references.get(position);
        if (reference != null) {
            reference.clear();
        }
    }

    @Override
    public int getCount() {
        Resources res = content.getResources();
        String referenceStrings[] = res.getStringArray(content.photoFilesRes);
    	return referenceStrings.length;
    }

    @Override
    public Fragment getItem(int position) {
    	PhotoViewerFragment retVal = null;
    	String fileReference;
    	String title;
    	String caption;
    	Resources res = content.getResources();
    	if(res != null) {
        	String referenceStrings[] = res.getStringArray(content.photoFilesRes);
        	String titleArray[] = res.getStringArray(content.photoTitlesRes);
        	String captionArray[] = res.getStringArray(content.photoCaptionsRes);
        	// The title and caption arrays are indexed by the same position, so each must be at
        	// least as long as the file-name array.
        	if(referenceStrings != null && titleArray != null && captionArray != null) {
        		// The path is the content's folder string followed directly by the entry, with no
        		// separator added between them.
        		fileReference = content.folder + referenceStrings[position];
        		title = titleArray[position];
        		caption = captionArray[position];
            	// UI visibility and viewer options are read from the content screen when the page
            	// is created.
            	retVal = PhotoViewerFragment.newInstance(fileReference, title, caption, content.uiVisible, content.viewerOptions);
        	}
    	}
        return retVal;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoViewerFragment pvf = (PhotoViewerFragment) super.instantiateItem(container,
                position);
        if (pvf != null) {
            // Any older reference for this position is cleared before being replaced.
            WeakReference reference = (WeakReference) references.get(position);
	        if (reference != null) {
	            reference.clear();
	        }
            references.put(position, new WeakReference(pvf));
        }

        return pvf;
    }
}
