/*
 * Scrolls the given view back to the podcast's saved trackInfoScrollY, with x fixed at 0.
 */
package com.mivorio.dev510348.app502658;

import android.widget.ScrollView;

final class ScrollRestoreRunnable
        implements Runnable {
    final Podcast14644 podcast;
    final ScrollView scrollView;

    ScrollRestoreRunnable(Podcast14644 paramPodcast14644, ScrollView paramScrollView) {
        this.podcast = paramPodcast14644;
        this.scrollView = paramScrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
