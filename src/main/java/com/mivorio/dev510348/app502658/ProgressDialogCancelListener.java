/*
 * Cancelling the progress dialog stops the running track-info task, if any: the task is cancelled
 * before its reference is cleared, pending lookups are cancelled, and dialog 3 is removed. With no
 * task nothing happens.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {
	    final Podcast14593 podcast;
	    
	    ProgressDialogCancelListener(Podcast14593 podcast) {
	        this.podcast = podcast;
	    }
	    
	    @Override
	    public final void onCancel(DialogInterface dialog) {
	        if (podcast.trackInfoTask != null) {
	            podcast.trackInfoTask.cancel(true);
	            Podcast14593.clearTrackInfoTask(podcast);
	            Podcast14593.cancelPendingTrackInfoTasks(podcast);
	            podcast.removeDialog(3);
	        }
	    }
	}
