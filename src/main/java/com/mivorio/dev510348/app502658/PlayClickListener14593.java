/*
 * Handles a click by starting the episode's playback with its playMode as read at click time. The
 * constructor that takes a byte only delegates.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PlayClickListener14593 implements View.OnClickListener {
	private final Podcast14593_Episode episode;
	
	private PlayClickListener14593(Podcast14593_Episode ep) {
		episode = ep;
	}

	PlayClickListener14593(Podcast14593_Episode ep, byte marker) {
		this(ep);
	}
	
	public final void onClick(View v) {
		Podcast14593_Episode.startPlayback(episode, episode.playMode);
	}
}
