package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Any click pauses, whichever view was tapped.
 */
final class EpisodePlayClickListener3 implements View.OnClickListener {
	private final Podcast14622_Episode episode;
	
	EpisodePlayClickListener3(Podcast14622_Episode ep) {
		episode = ep;
	}
	
	public final void onClick(View v) {
		episode.pausePlayback();
	}
}
