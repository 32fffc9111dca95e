package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Forwards clicks on the play control to the episode.
 */
final class PlayClickListener4
        implements View.OnClickListener {
    final Podcast14643_Episode episode;

    private PlayClickListener4(Podcast14643_Episode paramPodcast14643_Episode) {
        this.episode = paramPodcast14643_Episode;
    }

    /**
     * The byte argument is ignored.
     */
    PlayClickListener4(Podcast14643_Episode paramPodcast14643_Episode, byte unused) {
        this(paramPodcast14643_Episode);
    }

    @Override
    public final void onClick(View paramView) {
        this.episode.pausePlayback();
    }
}
