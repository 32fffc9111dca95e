package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Flips currentTimeView between visible (0) and invisible (4) on each run. It keeps layout space while
 * hidden.
 */
final class VisibilityBlinkTaskPodcast implements Runnable {
    final Podcast14644 podcast;

    VisibilityBlinkTaskPodcast(Podcast14644 paramPodcast14644) {
        this.podcast = paramPodcast14644;
    }

    @Override
    public final void run() {
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.blinkVisible) this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            else
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            // The flag is toggled after use, so the next run shows the other state.
            this.podcast.blinkVisible = !this.podcast.blinkVisible;
        }
    }
}
