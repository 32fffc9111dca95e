package com.mivorio.dev510348.app502658;

import android.view.View;

final class EpisodeBlinkRunnable3  implements Runnable {
	final Podcast14627_Episode episode;

	EpisodeBlinkRunnable3(Podcast14627_Episode episode2) {
		this.episode = episode2;
	}

	@Override
	public final void run() {
		// Each run applies blinkVisible, then inverts it, so timeCurrentView alternates between visible
		// and invisible.
		if (this.episode.timeCurrentView != null) {
			if (this.episode.blinkVisible) {
				this.episode.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.episode.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			this.episode.blinkVisible = !this.episode.blinkVisible;
		}
	}
}
