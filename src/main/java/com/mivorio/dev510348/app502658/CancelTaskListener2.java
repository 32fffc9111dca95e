/*
 * When the attached dialog is cancelled during a pending track-info lookup, cancels that task with
 * interruption, clears the pending item and task, and removes dialog 3.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Podcast14624 podcast;

    CancelTaskListener2(Podcast14624 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no pending task, cancelling does nothing.
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.clearTrackInfoItem();
            podcast.clearTrackInfoTask();
            podcast.removeDialog(3);
        }
    }
}
