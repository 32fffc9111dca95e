package com.mivorio.dev510348.app502658;

import android.view.View;

final class PodcastBlinkRunnable2 implements Runnable {
	final Podcast14627 podcast;

	PodcastBlinkRunnable2(Podcast14627 podcast2) {
		this.podcast = podcast2;
	}

	@Override
	public final void run() {
		// Each run applies blinkVisible, then inverts it, so repeated runs alternate the
		// time view between visible and invisible.
		if (podcast.timeCurrentView != null) {
			if (podcast.blinkVisible) {
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			podcast.blinkVisible = !podcast.blinkVisible;
		}
	}
}
