package com.mivorio.dev510348.app502658;

import android.view.View;

final class EpisodeBlinkRunnable implements Runnable {
	final Podcast14622_Episode episode;
	
	EpisodeBlinkRunnable(Podcast14622_Episode ep) {
		episode = ep;
	}
	
	/**
	 * One toggle per call: a true blinkVisible shows the time, false hides it, then the flag
	 * flips.
	 */
	public final void run() {
		if (episode.currentTimeText != null) {
			if (episode.blinkVisible) {
				episode.currentTimeText.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			episode.blinkVisible = !episode.blinkVisible;
		}
	}
}
