/*
 * When a track info task exists, cancelling the dialog cancels that task with interruption, clears
 * the pending item, releases the task and removes dialog 3.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	final Podcast14622 podcast;
	
	CancelTaskListener(Podcast14622 r) {
		podcast = r;
	}
	
	public final void onCancel(DialogInterface dialog) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.clearTrackInfoItem();
			podcast.releaseInfoTask();
			podcast.removeDialog(3);
		}
	}
}
