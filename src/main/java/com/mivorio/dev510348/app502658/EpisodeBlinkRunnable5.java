package com.mivorio.dev510348.app502658;

import android.view.View;

final class EpisodeBlinkRunnable5
    implements Runnable
{
    EpisodeBlinkRunnable5(Podcast14629_Episode podcastEpisode)
    {
        episode = podcastEpisode;
    }

    /**
     * Each run flips the time label between visible (0) and invisible (4) and inverts cacheFlag,
     * so repeated runs make it blink.
     */
    public final void run()
    {
        if(episode.currentTimeText != null)
        {
            if(episode.seeking)
                episode.currentTimeText.setVisibility(View.VISIBLE);
            else
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            episode.seeking = !episode.seeking;
        }
    }

    private final Podcast14629_Episode episode;
}
