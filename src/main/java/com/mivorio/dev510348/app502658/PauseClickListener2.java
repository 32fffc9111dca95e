package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Pauses the episode's playback on click; the byte argument is ignored and only selects the
 * package-visible constructor.
 */
final class PauseClickListener2 implements View.OnClickListener {
    private PauseClickListener2(Podcast14626_Episode _activity) {
        activity = _activity;
    }

    PauseClickListener2(Podcast14626_Episode _activity, byte ignored) {
        this(_activity);
    }

    final Podcast14626_Episode activity;

    @Override
    public void onClick(View v) {
        activity.pausePlayback();
    }
}
