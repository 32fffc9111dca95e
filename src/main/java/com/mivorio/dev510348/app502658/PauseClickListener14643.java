/*
 * Calls the episode's pausePlayback on each click, whatever view was clicked.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Forwards clicks on the pause control to the episode.
 */
final class PauseClickListener14643
        implements View.OnClickListener {
    final Podcast14643_Episode episode;

    private PauseClickListener14643(Podcast14643_Episode paramPodcast14643_Episode) {
        this.episode = paramPodcast14643_Episode;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    PauseClickListener14643(Podcast14643_Episode paramPodcast14643_Episode, byte unused) {
        this(paramPodcast14643_Episode);
    }

    @Override
    public final void onClick(View paramView) {
        this.episode.pausePlayback();
    }
}
