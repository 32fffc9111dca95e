package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Flips currentTimeText between visible (0) and invisible (4) on each run. It keeps layout space while
 * hidden.
 */
final class VisibilityBlinkTask implements Runnable {
    final Podcast14643_Episode episode;

    VisibilityBlinkTask(Podcast14643_Episode paramPodcast14643_Episode) {
        this.episode = paramPodcast14643_Episode;
    }

    @Override
    public final void run() {
        if (this.episode.currentTimeText != null) {
            if (this.episode.blinkVisible) this.episode.currentTimeText.setVisibility(View.VISIBLE);
            else
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            // The flag is toggled after use, so the next run shows the other state.
            this.episode.blinkVisible = !this.episode.blinkVisible;
        }
    }
}
