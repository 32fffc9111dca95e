/*
 * Toggles the current-time view between visible and invisible, then flips blinkVisible for the
 * next run. It never reposts itself, so the caller sets the blink rate, and it does nothing while
 * the view is null.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PodcastBlinkRunnable3 implements Runnable {
    final Podcast14629 podcast;

    PodcastBlinkRunnable3(Podcast14629 podcast) {
        this.podcast = podcast;
    }

    @Override // java.lang.Runnable
    public final void run() {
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
