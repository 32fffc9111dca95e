/*
 * Removes dialog 3 from the Podcast14630 screen and shows the unable_to_get_track_info string as a
 * long toast.
 */
package com.mivorio.dev510348.app502658;

import android.widget.Toast;

final class ShowTrackErrorRunnable
    implements Runnable
{
    ShowTrackErrorRunnable(Podcast14630 podcast14630)
    {
        podcast = podcast14630;
    }

    public final void run()
    {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Podcast14630 podcast;
}
