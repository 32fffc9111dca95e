/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.mivorio.dev510348.app502658;

import android.widget.Toast;

final class ToastErrorTask implements Runnable {
	final Podcast14650 podcast;
	
	ToastErrorTask(Podcast14650 podcast) {
		this.podcast = podcast;
	}

	public void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
