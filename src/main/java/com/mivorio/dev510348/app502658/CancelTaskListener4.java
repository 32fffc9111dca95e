/*
 * When the dialog is cancelled, a running track info task is cancelled with interruption, its
 * references are cleared and dialog 3 is removed.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
	final Podcast14650 podcast;
	
	CancelTaskListener4(Podcast14650 podcast) {
		this.podcast = podcast;
	}

	public void onCancel(DialogInterface dialog) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoTask = null;
			podcast.pendingTrackItem = null;
			podcast.removeDialog(3);
		}
	}
}
