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
     * Each run flips the time label between visible (0) and invisible (4) and inverts blinkVisible,
     * so repeated runs make it blink.
     */
    public final void run()
    {
        if(episode.currentTimeText != null)
        {
            if(episode.blinkVisible)
                episode.currentTimeText.setVisibility(View.VISIBLE);
            else
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            episode.blinkVisible = !episode.blinkVisible;
        }
    }

    private final Podcast14629_Episode episode;
}
