/*
 * Each run flips the time text between visible and invisible, reading its current visibility
 * rather than keeping a flag, so posting it repeatedly makes the text blink. A null text view is
 * skipped.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Blinks Podcast14625_Episode's time text while paused, as EpisodeBlinkTask3 does for
 * Podcast14624_Episode.
 */
final class EpisodeBlinkRunnable14625 implements Runnable {
    final Podcast14625_Episode episode;

    EpisodeBlinkRunnable14625(Podcast14625_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.currentTimeText != null) {
            episode.currentTimeText.setVisibility(episode.currentTimeText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
