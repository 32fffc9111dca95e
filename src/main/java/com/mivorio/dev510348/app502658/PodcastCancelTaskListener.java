/*
 * When its dialog is cancelled, stops a running track info task with interruption allowed, drops
 * the task and its item, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class PodcastCancelTaskListener implements DialogInterface.OnCancelListener {
    PodcastCancelTaskListener(Podcast14626 _podcast) {
        podcast = _podcast;
    }

    final Podcast14626 podcast;

    @Override
    public void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoTask = null;
            podcast.trackInfoItem = null;
            podcast.removeDialog(3);
        }
    }
}
