/*
 * Toggles the current-time view of a Podcast14628 screen between visible and invisible on each
 * run, so the time blinks when the runnable is posted repeatedly.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PodcastBlinkRunnable22 implements Runnable {
    final Podcast14628 podcast;

    PodcastBlinkRunnable22(Podcast14628 podcast14628) {
        this.podcast = podcast14628;
    }

    @Override
    public final void run() {
        // Each run applies blinkVisible, then inverts it, so currentTimeView alternates between
        // visible and invisible.
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.blinkVisible) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.podcast.blinkVisible = !this.podcast.blinkVisible;
        }
    }
}
