/*
 * Each run switches the podcast screen's current-time view between visible and invisible and then
 * flips blinkVisible; while the view is null nothing happens.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Podcast14622 podcast;
	
	BlinkRunnable(Podcast14622 r) {
		podcast = r;
	}
	
	public final void run() {
		if (podcast.timeCurrentView != null) {
			if (podcast.blinkVisible) {
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			podcast.blinkVisible = !podcast.blinkVisible;
		}
	}
}
