package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Flips the current time view each run; blinkVisible is read, then inverted, so visibility alternates.
 */
final class BlinkTask implements Runnable {
    final Podcast14624 podcast;

    BlinkTask(Podcast14624 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.currentTimeView != null) {
            if (podcast.blinkVisible) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
