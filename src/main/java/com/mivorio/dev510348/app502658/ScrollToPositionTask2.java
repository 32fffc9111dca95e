/*
 * Restores the track info scroll view to the saved vertical offset trackInfoScrollY, with
 * horizontal scroll kept at zero.
 */
package com.mivorio.dev510348.app502658;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
	final Podcast14650 podcast;
	final ScrollView scrollView;
	
	ScrollToPositionTask2(Podcast14650 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	public void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
