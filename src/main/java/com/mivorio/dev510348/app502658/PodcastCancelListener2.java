/*
 * When the dialog is cancelled while a track-info task is pending on the Podcast14629 screen, this
 * cancels that task with interruption, clears the task and its item, and removes dialog 3. Without
 * a pending task nothing happens.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class PodcastCancelListener2
    implements DialogInterface.OnCancelListener
{
    PodcastCancelListener2(Podcast14629 podcast)
    {
        this.podcast = podcast;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if(podcast.trackInfoTask != null)
        {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoTask = null;
            podcast.trackInfoItem = null;
            podcast.removeDialog(3);
        }
    }

    private final Podcast14629 podcast;
}
