/*
 * Scrolls the given ScrollView to the Podcast14630 screen's saved trackInfoScrollY, reading that
 * value when run rather than when built.
 */
package com.mivorio.dev510348.app502658;

import android.widget.ScrollView;

final class ScrollToSavedRunnable
    implements Runnable
{

    ScrollToSavedRunnable(Podcast14630 podcast14630, ScrollView scrollview)
    {
        podcast = podcast14630;
        view = scrollview;
    }

    public final void run()
    {
        view.scrollTo(0, podcast.trackInfoScrollY);
    }

    private final Podcast14630 podcast;
    private final ScrollView view;
}
