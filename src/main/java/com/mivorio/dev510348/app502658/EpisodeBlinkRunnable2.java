package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Each run alternates currentTimeView between visible and invisible; it is skipped while the view is
 * null.
 */
final class EpisodeBlinkRunnable2 implements Runnable {
    EpisodeBlinkRunnable2(Podcast14626_Episode _activity) {
        activity = _activity;
    }

    final Podcast14626_Episode activity;

    @Override
    public void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
