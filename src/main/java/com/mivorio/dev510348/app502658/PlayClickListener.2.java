package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Any click pauses, whichever view was tapped.
 */
final class PlayClickListener implements View.OnClickListener {
	private final Podcast14593_Episode episode;
	
	private PlayClickListener(Podcast14593_Episode ep) {
		episode = ep;
	}
	
	public final void onClick(View v) {
		episode.pausePlayback();
	}
}
