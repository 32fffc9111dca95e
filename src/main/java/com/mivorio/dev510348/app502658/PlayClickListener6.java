package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Starts playback of the episode in the screen's play mode on click; the byte argument is
 * ignored and only selects the package-visible constructor.
 */
final class PlayClickListener6 implements View.OnClickListener {
    private PlayClickListener6(Podcast14650_Episode _activity) {
        activity = _activity;
    }

    PlayClickListener6(Podcast14650_Episode _activity, byte ignored) {
        this(_activity);
    }

    final Podcast14650_Episode activity;

    @Override
    public void onClick(View v) {
        // playMode is read at click time, so later changes apply.
        activity.startPlayback(activity.playMode);
    }
}
