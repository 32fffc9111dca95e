package com.mivorio.dev510348.app502658;

import android.view.View;

final class PlayClickListener5 implements View.OnClickListener {
	final Podcast14649_Episode episode;
	
	PlayClickListener5(Podcast14649_Episode episode_) {
		episode = episode_;
	}

	/**
	 * Clicking this view pauses playback through the episode screen.
	 */
	public void onClick(View view) {
		episode.pausePlayback();
	}
}
