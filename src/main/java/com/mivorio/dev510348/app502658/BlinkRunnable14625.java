package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Flips Podcast14625's current time view each run, as BlinkTask does for Podcast14624.
 */
final class BlinkRunnable14625 implements Runnable {
    final Podcast14625 podcast;

    BlinkRunnable14625(Podcast14625 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.currentTimeView != null) {
            podcast.currentTimeView.setVisibility(podcast.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
