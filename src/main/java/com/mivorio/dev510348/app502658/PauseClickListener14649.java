/*
 * Sends taps on the view it is attached to into the episode screen's pause action.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PauseClickListener14649 implements View.OnClickListener {
	final Podcast14649_Episode episode;
	
	PauseClickListener14649(Podcast14649_Episode episode_) {
		episode = episode_;
	}

	public void onClick(View view) {
		episode.pausePlayback();
	}
}
