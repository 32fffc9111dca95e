/*
 * Click listener that pauses the episode screen's playback.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PauseClickListener14593 implements View.OnClickListener {
	private final Podcast14593_Episode episode;
	
	private PauseClickListener14593(Podcast14593_Episode ep) {
		episode = ep;
	}

	/**
	 * The byte argument is ignored; it only selects this package-visible constructor over the
	 * private one.
	 */
	PauseClickListener14593(Podcast14593_Episode ep, byte marker) {
		this(ep);
	}
	
	public final void onClick(View v) {
		episode.pausePlayback();
	}
}
