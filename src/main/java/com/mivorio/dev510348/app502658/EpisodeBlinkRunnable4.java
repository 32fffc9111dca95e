/*
 * Toggles the current-time text between visible and invisible, then flips blinkVisible for the
 * next run. It never reposts itself, so the caller sets the blink rate, and it does nothing while
 * the text view is null.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class EpisodeBlinkRunnable4 implements Runnable {
    final Podcast14628_Episode episode;

    EpisodeBlinkRunnable4(Podcast14628_Episode episode) {
        this.episode = episode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.episode.currentTimeText != null) {
            if (this.episode.blinkVisible) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            this.episode.blinkVisible = !this.episode.blinkVisible;
        }
    }
}
