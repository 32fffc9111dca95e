package com.mivorio.dev510348.app502658;

import android.view.View;

final class PauseClickListener14624 implements View.OnClickListener {
    final Podcast14624_Episode episode;

    /**
     * Reachable only through the constructor taking the byte marker.
     */
    private PauseClickListener14624(Podcast14624_Episode episode) {
        this.episode = episode;
    }

    /**
     * Constructs a pause click listener.
     *
     * @param podcast Enclosing activity.
     * @param synth   Marker parameter; not used.
     */
    PauseClickListener14624(Podcast14624_Episode podcast, @SuppressWarnings("unused") byte synth) {
        this(podcast);
    }

    @Override
    public void onClick(View v) {
        // A click pauses playback through the episode.
        episode.pausePlayback();
    }
}
