/*
 * Closes Podcast14623's dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev510348.app502658;

import android.widget.Toast;

final class ShowNoTrackRunnable implements Runnable {
	final Podcast14623 podcast;
	
	ShowNoTrackRunnable(Podcast14623 r) {
		podcast = r;
	}
	
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
