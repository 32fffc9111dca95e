/*
 * Scrolls the given ScrollView to the vertical offset in trackInfoScrollY, which is read when the
 * runnable runs; x stays 0.
 */
package com.mivorio.dev510348.app502658;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
	final Podcast14627 podcast;
	final ScrollView view;

	ScrollToPositionRunnable2(Podcast14627 podcast2, ScrollView scrollView) {
		this.podcast = podcast2;
		this.view = scrollView;
	}

	@Override
	public final void run() {
		this.view.scrollTo(0, this.podcast.trackInfoScrollY);
	}
}
