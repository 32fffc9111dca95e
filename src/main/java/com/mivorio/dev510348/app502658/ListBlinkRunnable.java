package com.mivorio.dev510348.app502658;

import android.view.View;

final class ListBlinkRunnable
    implements Runnable
{
    ListBlinkRunnable(Podcast14630 podcast14630)
    {
        podcast = podcast14630;
    }

    /**
     * Each run flips timeCurrentView between visible (0) and invisible (4) and inverts
     * blinkVisible, so repeated runs make it blink.
     */
    public final void run()
    {
        if(podcast.timeCurrentView != null)
        {
            if(podcast.blinkVisible)
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            else
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }

    private final Podcast14630 podcast;
}
