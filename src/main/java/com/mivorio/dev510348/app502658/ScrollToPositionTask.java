/*
 * Scrolls the given view to the vertical offset in trackInfoScrollY, read when the task runs
 * rather than when it is built.
 */
package com.mivorio.dev510348.app502658;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final Podcast14624 podcast;
    final ScrollView scrollView;

    ScrollToPositionTask(Podcast14624 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
