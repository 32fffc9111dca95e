/*
 * Scrolls the given ScrollView to the Podcast14629 screen's saved trackInfoScrollY, reading that
 * value when run rather than when built.
 */
package com.mivorio.dev510348.app502658;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3
    implements Runnable
{

    ScrollToPositionRunnable3(Podcast14629 podcast, ScrollView scrollview)
    {
        this.podcast = podcast;
        view = scrollview;
    }

    public final void run()
    {
        view.scrollTo(0, podcast.trackInfoScrollY);
    }

    private final Podcast14629 podcast;
    private final ScrollView view;
}
