/*
 * When the dialog is cancelled while a track-info task is pending on the Podcast14630 screen, this
 * cancels that task with interruption, clears the task and its item, and removes dialog 3. Without
 * a pending task nothing happens.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class CancelTaskListener3
    implements DialogInterface.OnCancelListener
{
    CancelTaskListener3(Podcast14630 podcast14630)
    {
        podcast = podcast14630;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if(podcast.trackInfoTask != null)
        {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoItem = null;
            podcast.trackInfoTask = null;
            podcast.removeDialog(3);
        }
    }

    private final Podcast14630 podcast;
}
