/*
 * When track info can't be fetched, removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.mivorio.dev510348.app502658;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Podcast14627 podcast;

	TrackInfoErrorRunnable(Podcast14627 podcast2) {
		this.podcast = podcast2;
	}

	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
