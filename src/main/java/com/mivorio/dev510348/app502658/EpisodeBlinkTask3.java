package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Flips the time text between visible and invisible each run, with blinkVisible holding the
 * toggle.
 */
final class EpisodeBlinkTask3 implements Runnable {
    final Podcast14624_Episode episode;

    EpisodeBlinkTask3(Podcast14624_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.currentTimeText != null) {
            if (episode.blinkVisible) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
