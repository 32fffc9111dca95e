/*
 * Starts episode playback on tap, passing the screen's playMode field as it is at click time.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PlayClickListener14649 implements View.OnClickListener {
	final Podcast14649_Episode episode;
	
	PlayClickListener14649(Podcast14649_Episode episode_) {
		episode = episode_;
	}

	public void onClick(View view) {
		episode.playEpisode(episode.playMode);
	}
}
