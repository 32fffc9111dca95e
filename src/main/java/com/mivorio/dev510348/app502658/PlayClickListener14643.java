/*
 * Reads the episode's playMode at click time, not at construction, and passes it to startPlayback.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * On click, starts playback in the episode's current play mode.
 */
final class PlayClickListener14643 implements View.OnClickListener {
    final Podcast14643_Episode episode;

    private PlayClickListener14643(Podcast14643_Episode paramPodcast14643_Episode) {
        this.episode = paramPodcast14643_Episode;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    PlayClickListener14643(Podcast14643_Episode paramPodcast14643_Episode, byte unused) {
        this(paramPodcast14643_Episode);
    }

    @Override
    public final void onClick(View paramView) {
        this.episode.startPlayback(this.episode.playMode);
    }
}
