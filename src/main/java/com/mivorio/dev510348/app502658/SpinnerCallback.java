package com.mivorio.dev510348.app502658;

import android.view.View;

final class SpinnerCallback implements Runnable {
	final Podcast14623_Episode episode;
	
	SpinnerCallback(Podcast14623_Episode ep) {
		episode = ep;
	}
	
	/**
	 * One toggle per call: a true resumePending shows the time, false hides it, then the flag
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
