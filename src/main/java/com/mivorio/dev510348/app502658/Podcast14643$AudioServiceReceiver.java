/*
 * Forwards AudioService broadcasts to the list activity, but only while isPlaylistPlaying holds.
 * Playback of some other playlist therefore leaves this screen untouched. State changes redraw the
 * list rows, position updates move the seek bar and the time label, and errors put their message
 * in the track title view. Now-playing text and track changes cause no visible change here.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast14643$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast14643 activity;

    public Podcast14643$AudioServiceReceiver(Podcast14643 mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String broadcastName = intent.getAction();

        if (activity.isPlaylistPlaying()) {
            if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(broadcastName)) {
                String audioState = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
                int newPlayMode = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(broadcastName)) {
                if (activity.positionSeekBar != null) {
                    // The extra is used as a count of seconds for both the bar and the label. For
                    // example, 75 sets the bar's progress to 75 and the label to formatTime(75).
                    int positionSecs = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
                    activity.positionSeekBar.setProgress(positionSecs);
                    Podcast14643.setCurrentTimeText(activity, Podcast14643.formatTime(positionSecs));
                } else {
                    Podcast14643.isSeekBarEnabled();
                }
            } else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(broadcastName)) {
                Podcast14643.isNowPlayingTextEnabled();
            } else if (!"com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(broadcastName)
                    && "com.mivorio.dev510348.app502658.broadcast.ERROR".equals(broadcastName)) {
                String message = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
                if (message != null) {
                    // A null message is skipped. showStatusText also stores the text in
                    // statusText, so it is restored after the activity is recreated.
                    Podcast14643.showStatusText(activity, message);
                }
            }
        }

    }
}
