package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * On click, reapplies the play/pause buttons for the episode's current controlState.
 */
final class ControlClickListener implements View.OnClickListener {
    final Podcast14643_Episode episode;

    private ControlClickListener(Podcast14643_Episode paramPodcast14643_Episode) {
        this.episode = paramPodcast14643_Episode;
    }

    /**
     * The byte argument is ignored.
     */
    ControlClickListener(Podcast14643_Episode paramPodcast14643_Episode, byte unused) {
        this(paramPodcast14643_Episode);
    }

    @Override
    public final void onClick(View paramView) {
        this.episode.startPlayback(this.episode.streamMode);
    }
}
