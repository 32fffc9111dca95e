package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Task that toggles the visibility of the current time text to make it blink.
 */
final class VisibilityToggleTask implements Runnable {
	final Podcast14649_Episode episode;

	VisibilityToggleTask(Podcast14649_Episode episode_) {
		episode = episode_;
	}

	public void run() {
		if (episode.currentTimeText != null) {
			// Alternate runs show and hide the text. When blinkVisible is true the text is shown,
			// and then the flag flips.
			if (episode.blinkVisible)
				episode.currentTimeText.setVisibility(View.VISIBLE);
			else
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			episode.blinkVisible = !episode.blinkVisible;
		}
	}
}
