package com.mivorio.dev510348.app502658;

import android.view.View;

final class EpisodePlayClickListener5 implements View.OnClickListener {
	final Podcast14627_Episode episode;

	private EpisodePlayClickListener5(Podcast14627_Episode podcast14627_Episode) {
		this.episode = podcast14627_Episode;
	}

	// Lets the episode activity create this listener despite the private constructor.
	EpisodePlayClickListener5(Podcast14627_Episode podcast14627_Episode, byte ignored) {
		this(podcast14627_Episode);
	}

	/**
	 * Any click on the attached view calls play. The view argument is not used.
	 */
	@Override
	public final void onClick(View view) {
		this.episode.pausePlayback();
	}
}
