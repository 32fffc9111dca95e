package com.mivorio.dev510348.app502658;

import android.view.View;

final class EpisodeActionClickListener4
    implements android.view.View.OnClickListener
{
    EpisodeActionClickListener4(Podcast14629_Episode podcastEpisode)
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
