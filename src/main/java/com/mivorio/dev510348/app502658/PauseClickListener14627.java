package com.mivorio.dev510348.app502658;

import android.view.View;

final class PauseClickListener14627 implements View.OnClickListener {
	final Podcast14627_Episode episode;

	private PauseClickListener14627(Podcast14627_Episode podcast14627_Episode) {
		this.episode = podcast14627_Episode;
	}

	// Lets the episode activity create this listener despite the private constructor.
	PauseClickListener14627(Podcast14627_Episode podcast14627_Episode, byte ignored) {
		this(podcast14627_Episode);
	}

	/**
	 * Any click on the attached view calls pause. The view argument is not used.
	 */
	@Override
	public final void onClick(View view) {
		this.episode.pausePlayback();
	}
}
