/*
 * When the dialog is cancelled, this cancels any running track-info task with interruption, clears
 * the pending item and the task, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class PodcastCancelStopsTask implements DialogInterface.OnCancelListener {
    final Podcast14628 podcast;

    PodcastCancelStopsTask(Podcast14628 podcast) {
        this.podcast = podcast;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.trackInfoItem = null;
            this.podcast.trackInfoTask = null;
            this.podcast.removeDialog(3);
        }
    }
}
