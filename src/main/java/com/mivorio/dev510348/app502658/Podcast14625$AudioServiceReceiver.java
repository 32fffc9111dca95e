/*
 * Applies playback broadcasts from the audio service to the list screen, but only while the
 * service plays the screen's own playlist, as isPlaylistPlaying checks. State changes redraw the
 * list so the rows follow the player. Position updates move the seek bar and the elapsed time
 * label. Error messages go to the status line through setStatusText.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A BroadcastReceiver subclass which receives playback updates from the AudioService.
 *
 */
public class Podcast14625$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast14625 activity;

    public Podcast14625$AudioServiceReceiver(Podcast14625 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        
        action = intent.getAction();

        // Every action is ignored while the service is unbound or plays another playlist, so
        // updates for another playlist never move this screen's controls.
        if (activity.isPlaylistPlaying()) {
            if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
                intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter;
    
                adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
                // onStop clears the seek bar reference; while it is null, position updates are
                // skipped entirely, the time label included.
                if (activity.seekBar != null) {
                    int position;
                    
                    position = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    
                    // The time label is looked up once and cached on the screen, so later position
                    // updates skip findViewById.
                    if (activity.currentTimeView == null) {
                        activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
                    }
                    
                    if (activity.currentTimeView != null) {
                        // A missing position extra reads as 0, which resets both the bar and the
                        // label to the start.
                        activity.currentTimeView.setText(TimeFormatter.formatMillis(position));
                    }
                }
            } else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                
            } else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
                
            } else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
                String message;
                
                message = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setStatusText(message);
                }
            }
        }
    }
}
