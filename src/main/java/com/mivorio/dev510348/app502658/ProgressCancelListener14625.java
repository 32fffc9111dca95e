package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

/**
 * Cancelling Podcast14625's "getting track info" dialog stops the fetch, as CancelTaskListener2
 * does for Podcast14624.
 */
final class ProgressCancelListener14625 implements DialogInterface.OnCancelListener {
    final Podcast14625 podcast;

    ProgressCancelListener14625(Podcast14625 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.clearTrackInfoItem();
            podcast.clearTrackInfoTask();
            podcast.removeDialog(3);
        }
    }
}
