package com.mivorio.dev510348.app502658;

import android.widget.ScrollView;

/**
 * Scrolls Podcast14625's track info text back to its saved offset, as ScrollToPositionTask does
 * for Podcast14624.
 */
final class ScrollRestoreRunnable14625 implements Runnable {
    final Podcast14625 podcast;
    final ScrollView scrollView;

    ScrollRestoreRunnable14625(Podcast14625 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
