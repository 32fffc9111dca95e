/*
 * Each run shows or hides the list screen's time label according to blinkVisible and then flips
 * the flag, so posting it repeatedly makes the label blink.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PodcastBlinkRunnable implements Runnable {
    PodcastBlinkRunnable(Podcast14626 _podcast) {
        podcast = _podcast;
    }

    final Podcast14626 podcast;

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
