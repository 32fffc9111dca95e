/*
 * Keeps the list activity in step with audio service broadcasts, but only while the service's
 * playlist is the same as the activity's, so playback of another list leaves this screen
 * untouched. State changes redraw the list rows, position updates move the seek bar and the
 * elapsed-time label, and errors replace the track title.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast14644$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast14644 activity;

    public Podcast14644$AudioServiceReceiver(Podcast14644 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked once before dispatch; when the service plays some other playlist, or either side
        // is missing, every action is dropped.
        boolean playingMyPlaylist = activity.isPlayingPlaylist();
        if (playingMyPlaylist) {
            if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
                int playerTypePlaying = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);

                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are skipped while the activity has no seek bar; onStop sets it
                // back to null.
                if (activity.timeSeekBar != null) {
                    int newPosition = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
                    activity.timeSeekBar.setProgress(newPosition);
                    // The same SEEK_POSITION value drives both the seek bar progress and the text
                    // label, formatted by TimeFormatter.formatMillis.
                    String positionString = TimeFormatter.formatMillis(newPosition);
                    // The label is looked up once and cached in the activity's field, so only the
                    // first position broadcast after the field is cleared pays for findViewById.
                    if (activity.currentTimeView == null) {
                        activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
                    }
                    if (activity.currentTimeView != null) {
                        activity.currentTimeView.setText(positionString);
                    }
                }
            } else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Ignored.
            } else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
                // Ignored.
            } else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    // setTrackTitle also stores the text in statusText, which onSaveInstanceState
                    // keeps, so the error survives recreation of the activity.
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }


}
