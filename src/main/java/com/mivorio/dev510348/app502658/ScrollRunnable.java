/*
 * Scrolls the given view to the podcast's trackInfoScrollY, using the value read when the runnable
 * runs rather than when it is created.
 */
package com.mivorio.dev510348.app502658;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	final Podcast14622 podcast;
	final ScrollView view;
	
	ScrollRunnable(Podcast14622 r, ScrollView sv) {
		podcast = r;
		view = sv;
	}
	
	public final void run() {
		view.scrollTo(0, podcast.trackInfoScrollY);
	}
}
