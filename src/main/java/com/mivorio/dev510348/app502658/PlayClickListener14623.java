/*
 * Click listener that plays the episode screen's track.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PlayClickListener14623 implements View.OnClickListener {
	private final Podcast14623_Episode episode;
	
	PlayClickListener14623(Podcast14623_Episode ep) {
		episode = ep;
	}
	
	public final void onClick(View v) {
		// The play mode is read at each click, so a later change applies.
		episode.playTrack(episode.playMode);
	}
}
