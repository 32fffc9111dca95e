/*
 * Scrolls the given view to the podcast's trackInfoScrollY, read when run rather than when
 * created; the horizontal offset is always 0.
 */
package com.mivorio.dev510348.app502658;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
	    final Podcast14593 podcast;
	    final ScrollView view;
	
	    ScrollToPositionRunnable(Podcast14593 podcast, ScrollView view) {
	        this.podcast = podcast;
	        this.view = view;
	    }
	    
	    @Override
	    public final void run() {
	        view.scrollTo(0, podcast.trackInfoScrollY);
	    }
	}
