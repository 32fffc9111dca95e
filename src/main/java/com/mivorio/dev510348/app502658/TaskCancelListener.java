/*
 * When the progress dialog is cancelled, cancels the pending track task with true passed to
 * cancel, clears the task and item, and removes dialog 3.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class TaskCancelListener
        implements DialogInterface.OnCancelListener {
    final Podcast14644 podcast;

    TaskCancelListener(Podcast14644 paramPodcast14644) {
        this.podcast = paramPodcast14644;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface) {
        // Does nothing when the task has already been cleared by a callback.
        if (this.podcast.pendingTrackTask != null) {
            this.podcast.pendingTrackTask.cancel(true);
            this.podcast.trackInfoItem = null;
            this.podcast.pendingTrackTask = null;
            this.podcast.removeDialog(3);
        }
    }
}
