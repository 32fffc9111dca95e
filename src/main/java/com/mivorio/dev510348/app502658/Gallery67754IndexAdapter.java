/*
 * Feeds a grid of thumbnails from the Gallery67754_photo_index_files string array, one cell per
 * entry, each showing the image at a fixed folder prefix plus that entry's name. Cells are
 * inflated once, sized square from the gallery's thumbnailSize, and reused through a holder stored
 * as the view tag. Each bind asks an ImageLoader for the image along with an ImageTarget; a
 * drawable returned at once is shown directly, otherwise the image view keeps the requested path
 * as its tag.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class Gallery67754IndexAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	int indexFilesRes = R.array.Gallery67754_photo_index_files;
	Resources resources;
	String[] indexFiles;
	final Gallery67754 gallery;
	private ImageLoader imageLoader = null;
	private Context context;

	public Gallery67754IndexAdapter(Gallery67754 gallery, Context context) {
		this.gallery = gallery;
		this.resources = gallery.getResources();
		this.indexFiles = resources.getStringArray(indexFilesRes);
		this.context = context; 
		this.inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.create(context);
	}

	public int getCount() {
		return indexFiles.length;
	}

	public Object getItem(int i) {
		return null;
	}

	/**
	 * The id is the position itself, so ids stay stable only while the index array is unchanged.
	 */
	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		// Negative positions produce no view.
		if(i < 0) return null;
		View viewToUse = view;
		// Only a fresh cell is inflated and given a holder; a recycled view already carries its
		// holder in its tag.
		if(view == null) {
			viewToUse = (inflater != null) ?
					inflater.inflate(R.layout.index_grid_entry, viewgroup, false) :
						null;
					if(viewToUse != null) {
						Gallery67754ThumbnailHolder holder = new Gallery67754ThumbnailHolder();
						holder.image = (ImageView)viewToUse.findViewById(R.id.thumbnail);
						// Width and height both come from gallery.thumbnailSize, so every
						// thumbnail is square.
						holder.image.setLayoutParams(new LinearLayout.LayoutParams(gallery.thumbnailSize, gallery.thumbnailSize));
						viewToUse.setTag(holder);
					}
		}
		if(viewToUse != null) {
			Gallery67754ThumbnailHolder holder = (Gallery67754ThumbnailHolder)viewToUse.getTag();
			if(holder != null && holder.image != null) {
				// Example: an entry "a.jpg" resolves to
				// Gallery67754/gallery_502658_510348_67754/a.jpg.
				String imagePath = "Gallery67754/gallery_502658_510348_67754/" + indexFiles[i];
				ImageTarget imageTarget = new ImageTarget(holder.image, imagePath); 
				// The tag holds the requested path until the image is shown, which matters because
				// this view may be recycled for another position.
				holder.image.setTag(imagePath);
				BitmapDrawable drawable = imageLoader.load(imagePath, imageTarget);
				// A non-null result means the image was available at once, so it is set now and
				// the pending path tag is removed.
				if(drawable != null) {
					holder.image.setImageDrawable(drawable);
					holder.image.setTag(null);
				}
			}
		}
		return viewToUse;
	}
}
