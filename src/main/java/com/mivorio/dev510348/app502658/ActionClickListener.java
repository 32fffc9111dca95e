package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Reads playMode at click time, not when the listener was built.
 */
final class ActionClickListener implements View.OnClickListener {
	private final Podcast14593_Episode episode;
	
	private ActionClickListener(Podcast14593_Episode ep) {
		episode = ep;
	}
	
	public final void onClick(View v) {
		episode.handleClick(episode.playMode);
	}
}
