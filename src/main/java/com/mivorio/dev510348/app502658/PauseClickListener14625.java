/*
 * Keeps one episode screen and calls its pausePlayback on any click; the tapped view is ignored.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Podcast14625_Episode's pause button, as PauseClickListener14624 for Podcast14624_Episode.
 */
final class PauseClickListener14625 implements View.OnClickListener {
    final Podcast14625_Episode episode;

    PauseClickListener14625(Podcast14625_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(View v) {
        episode.pausePlayback();
    }
}
