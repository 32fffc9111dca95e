package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Each run alternates blinkView between visible and invisible; it is skipped while the view is
 * null.
 */
final class BlinkTask implements Runnable {
    BlinkTask(Podcast14626_Episode _activity) {
        activity = _activity;
    }

    final Podcast14626_Episode activity;

    @Override
    public void run() {
        if (activity.blinkView != null) {
            if (activity.blinkVisible) {
                activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
