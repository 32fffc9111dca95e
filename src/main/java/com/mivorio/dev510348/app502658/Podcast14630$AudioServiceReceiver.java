/*
 * Updates the activity's list and playback widgets from the audio service's broadcasts, but only
 * while the service holds this activity's playlist, so a service working on another playlist
 * leaves this screen alone. State changes redraw the list rows, position changes move the seek bar
 * and the elapsed-time text, and errors replace the track title text. The activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast14630$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast14630 podcast;
	
	public Podcast14630$AudioServiceReceiver(Podcast14630 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Checked once per broadcast; it is false while the service is unbound or the activity has
		// no playlist, which drops every action below.
		boolean isCurrentPlaylistPlaying = podcast.isCurrentPlaylistPlaying();
		if (isCurrentPlaylistPlaying) {
			if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
				String stateAsString = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
	    		int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
				
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped while there is no seek bar; onStop sets it to null.
				if (podcast.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
					podcast.seekBar.setProgress(seekPosition);
					
					// The elapsed-time view is looked up on first use and cached on the activity,
					// the same field setCurrentTime uses.
					if (podcast.timeCurrentView == null) {
						podcast.timeCurrentView = (TextView)podcast.findViewById(R.id.time_current);
					}
					
					if (podcast.timeCurrentView != null) {
						podcast.timeCurrentView.setText(TimeFormatter.formatMillis(seekPosition));
					}
				}
			}
			else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
				// A null message leaves the status text unchanged, while an empty one clears it.
				if (errorMessage != null) {
					podcast.setStatusText(errorMessage);
				}
			}
		}				
	}
	
}
