package com.mivorio.dev510348.app502658;

import android.view.View;

final class EpisodeBlinkRunnable14623 implements Runnable {
	final Podcast14623_Episode episode;
	
	EpisodeBlinkRunnable14623(Podcast14623_Episode ep) {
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
