package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * On click, passes the activity's current playMode to playWithMode; the byte argument is
 * ignored.
 */
final class PlayClickListener2 implements View.OnClickListener {
    private PlayClickListener2(Podcast14626_Episode _activity) {
        activity = _activity;
    }

    PlayClickListener2(Podcast14626_Episode _activity, byte ignored) {
        this(_activity);
    }

    final Podcast14626_Episode activity;

    @Override
    public void onClick(View v) {
        activity.playWithMode(activity.playMode);
    }
}
