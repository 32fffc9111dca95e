/*
 * Handles a click by pausing the episode's playback through pausePlayback, whichever view was
 * clicked.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PauseClickListener14622 implements View.OnClickListener {
	private final Podcast14622_Episode episode;
	
	PauseClickListener14622(Podcast14622_Episode ep) {
		episode = ep;
	}
	
	public final void onClick(View v) {
		episode.pausePlayback();
	}
}
