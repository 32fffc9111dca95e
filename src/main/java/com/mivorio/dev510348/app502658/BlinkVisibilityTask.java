package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Task that toggles the visibility of the current time view to make it blink.
 */
final class BlinkVisibilityTask implements Runnable {
	final Podcast14650 podcast;
	
	BlinkVisibilityTask(Podcast14650 podcast) {
		this.podcast = podcast;
	}

	public void run() {
		if (podcast.timeCurrentView != null) {
			// Alternate runs show and hide the view. When blinkVisible is true the view is shown,
			// and then the flag flips.
			if (podcast.blinkVisible)
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			else
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			podcast.blinkVisible = !podcast.blinkVisible;
		}
	}
}
