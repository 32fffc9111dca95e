/*
 * Starts playback on the episode screen given at construction, in the playMode that screen holds
 * when the click happens, not when the listener was built.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PlayClickListener14629
    implements android.view.View.OnClickListener
{
    PlayClickListener14629(Podcast14629_Episode podcastEpisode)
    {
        episode = podcastEpisode;
    }

    public final void onClick(View view)
    {
        // Plays in the episode's current playMode through startPlayback.
        episode.startPlayback(episode.playMode);
    }

    private final Podcast14629_Episode episode;
}
