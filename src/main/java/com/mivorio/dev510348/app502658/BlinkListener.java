package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Task that toggles the visibility of the current time text to make it blink.
 */
final class BlinkListener implements Runnable {
	final Podcast14650_Episode episode;
	// When true the next run shows the text; each run flips it.
	private boolean visible;

	BlinkListener(Podcast14650_Episode episode_) {
		episode = episode_;
	}

	public void run() {
		if (episode.currentTimeText != null) {
			episode.currentTimeText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			visible = !visible;
		}
	}
}
