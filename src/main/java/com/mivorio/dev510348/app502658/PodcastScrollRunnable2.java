/*
 * Scrolls the given view to the vertical offset stored in trackInfoScrollY, which the info dialog
 * paths reset to 0.
 */
package com.mivorio.dev510348.app502658;

import android.widget.ScrollView;

final class PodcastScrollRunnable2 implements Runnable {
    PodcastScrollRunnable2(Podcast14626 _podcast, ScrollView _view) {
        podcast = _podcast;
        view = _view;
    }

    final Podcast14626 podcast;
    final ScrollView view;

    @Override
    public void run() {
        // scroll to the previous position
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
