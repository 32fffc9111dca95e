/*
 * Each run sets the current-time view from the screen's timeVisible flag and then flips the flag,
 * so repeated runs make the view blink.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class BlinkRunnable14623 implements Runnable {
	final Podcast14623 podcast;
	
	BlinkRunnable14623(Podcast14623 r) {
		podcast = r;
	}
	
	public final void run() {
		if (podcast.currentTimeView != null) {
			if (podcast.timeVisible) {
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}
			podcast.timeVisible = !podcast.timeVisible;
		}
	}
}
