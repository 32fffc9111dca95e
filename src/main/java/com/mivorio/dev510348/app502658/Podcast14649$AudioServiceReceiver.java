/*
 * Passes audio service playback broadcasts on to the activity, but only while isPlaylistPlaying
 * reports that the service holds this activity's playlist; otherwise every action is dropped. A
 * state change redraws the list. A position change moves the seek bar and rewrites the
 * elapsed-time label. An error with a message replaces the track title.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast14649$AudioServiceReceiver extends BroadcastReceiver {
	
	final Podcast14649 activity;
	
	public Podcast14649$AudioServiceReceiver(Podcast14649 activity) {
		super();
		this.activity = activity;
		return;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean samePlaylist = activity.isPlaylistPlaying();
		if (samePlaylist) {
		    if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
		        String act = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
		        int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
		    }
		    else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
				// seekBar is nulled in onStop; while it is null, position broadcasts update
				// neither the bar nor the time label.
				if (activity.seekBar != null) {
			        int progress = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
	        		activity.seekBar.setProgress(progress);
	                // The same integer sets the bar progress and is formatted by
	                // TimeFormatter.formatMillis, so the bar's scale is the player position in
	                // milliseconds.
	                String time = TimeFormatter.formatMillis(progress);
	                // The label is looked up once and cached on the activity; onStop clears
	                // seekBar and the title view but not this field.
	                if (activity.currentTimeView == null) {
	                    activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
	                }
                    if (activity.currentTimeView != null) {
                        activity.currentTimeView.setText(time);
                    }
				}
		    }
		    else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		    }
		    else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
		    }
		    else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
		    	String text = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
		    	if (text != null) {
		    		activity.setTrackTitle(text);
		    	}
	        }
		}
		return;
	}
}
