/*
 * Pauses the episode screen given to the constructor whenever the attached view is clicked; the
 * clicked view itself is never read.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PauseClickListener14629
    implements android.view.View.OnClickListener
{
    PauseClickListener14629(Podcast14629_Episode podcastEpisode)
    {
        episode = podcastEpisode;
    }

    public final void onClick(View view)
    {
        // The click delegates to pausePlayback on the episode.
        episode.pausePlayback();
    }

    private final Podcast14629_Episode episode;
}
