/*
 * Scrolls the given scroll view back to Podcast14623's saved trackInfoScrollY offset, with the
 * horizontal offset at zero.
 */
package com.mivorio.dev510348.app502658;

import android.widget.ScrollView;

final class ScrollRestoreRunnable14623 implements Runnable {
	final Podcast14623 podcast;
	final ScrollView view;
	
	ScrollRestoreRunnable14623(Podcast14623 r, ScrollView sv) {
		podcast = r;
		view = sv;
	}
	
	public final void run() {
		view.scrollTo(0, podcast.trackInfoScrollY);
	}
}
