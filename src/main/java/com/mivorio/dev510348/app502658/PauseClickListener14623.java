/*
 * Click listener that calls pausePlayback on the episode screen it was built with.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PauseClickListener14623 implements View.OnClickListener {
	private final Podcast14623_Episode episode;
	
	PauseClickListener14623(Podcast14623_Episode ep) {
		episode = ep;
	}
	
	public final void onClick(View v) {
		episode.pausePlayback();
	}
}
