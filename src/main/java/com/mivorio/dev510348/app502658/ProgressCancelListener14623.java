/*
 * Cancelling dialog 3 on Podcast14623 stops the running track load task, then clears the pending
 * item and task and removes the dialog.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class ProgressCancelListener14623 implements DialogInterface.OnCancelListener {
	final Podcast14623 podcast;
	
	ProgressCancelListener14623(Podcast14623 r) {
		podcast = r;
	}
	
	public final void onCancel(DialogInterface dialog) {
		// Nothing happens when no load task is set.
		if (podcast.trackLoadTask != null) {
			podcast.trackLoadTask.cancel(true);
			podcast.clearTrackInfoItem();
			podcast.releaseInfoTask();
			podcast.removeDialog(3);
		}
	}
}
