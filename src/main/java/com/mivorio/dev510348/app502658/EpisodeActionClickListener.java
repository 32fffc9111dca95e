package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Reads playMode at click time, not when the listener was built.
 */
final class EpisodeActionClickListener implements View.OnClickListener {
	private final Podcast14622_Episode episode;
	
	EpisodeActionClickListener(Podcast14622_Episode ep) {
		episode = ep;
	}
	
	public final void onClick(View v) {
		episode.playWithMode(episode.playMode);
	}
}
