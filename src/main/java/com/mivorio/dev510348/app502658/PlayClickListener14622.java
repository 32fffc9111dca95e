/*
 * Handles a click by calling playWithMode with the episode's playMode as read at click time.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PlayClickListener14622 implements View.OnClickListener {
	private final Podcast14622_Episode episode;
	
	PlayClickListener14622(Podcast14622_Episode ep) {
		episode = ep;
	}
	
	public final void onClick(View v) {
		episode.playWithMode(episode.playMode);
	}
}
