/*
 * Cancels the pending track fetch when the dialog is cancelled, clears the item being loaded and
 * removes dialog 3.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
	final Podcast14627 podcast;

	CancelTrackLoadListener(Podcast14627 podcast2) {
		this.podcast = podcast2;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// Does nothing if no fetch is running.
		if (this.podcast.fetchTask != null) {
			this.podcast.fetchTask.cancel(true);
			this.podcast.fetchTask = null;
			this.podcast.trackInfoItem = null;
			this.podcast.removeDialog(3);
		}
	}
}
