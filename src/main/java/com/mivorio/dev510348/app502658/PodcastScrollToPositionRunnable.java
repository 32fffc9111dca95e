/*
 * Scrolls the given ScrollView to the podcast's trackInfoScrollY, reading that value when it runs
 * rather than when it was created.
 */
package com.mivorio.dev510348.app502658;

import android.widget.ScrollView;

final class PodcastScrollToPositionRunnable implements Runnable {
    final Podcast14628 podcast;
    final ScrollView view;

    PodcastScrollToPositionRunnable(Podcast14628 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.view = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.view.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
