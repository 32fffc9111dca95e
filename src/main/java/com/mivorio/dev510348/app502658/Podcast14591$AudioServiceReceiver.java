/*
 * Follows broadcasts from the audio service and mirrors them on the Podcast14591 screen passed to
 * the constructor. Messages are applied only while the service holds the same playlist as the
 * activity. State changes redraw the list. Position changes move the seek bar and the current-time
 * text, and an error message replaces the track title line.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast14591$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Podcast14591 activity;

  public Podcast14591$AudioServiceReceiver(Podcast14591 podcast)
  {
    activity = podcast;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    // Only receive some state messages if we are the active playlist
    if (this.activity.isCurrentPlaylistPlaying()) {

        if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
            final String state = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
            final int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
            
            final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
            
        } else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
            // onStop clears progressSeekBar. While it is null, the position is discarded and the
            // time view is not looked up either.
            if (activity.progressSeekBar != null) {
                final int position = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
                activity.progressSeekBar.setProgress(position);
                // The time view is found once and cached in the activity field, so later position
                // updates skip findViewById.
                if (activity.currentTimeView == null) {
                	activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
                }
                if (activity.currentTimeView != null) {
            		// The same SEEK_POSITION value drives both the bar and the text, so the two
            		// always agree.
            		activity.currentTimeView.setText(TimeFormatter.formatMillis(position));
                }
            }
            
        } else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        	// Nothing to update
            
        } else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
        	// Nothing to update
            
        } else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
            final String error = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
            if (error != null) {
            	// setTrackTitle also stores the text in statusText, so onSaveInstanceState keeps
            	// the error across recreation.
            	activity.setTrackTitle(error);
            }
        }
    }
  }
}
