/*
 * Updates the podcast list screen from the player service's broadcasts, but only while that
 * service holds the same playlist as the screen (isPlayingThisPlaylist). STATE_CHANGED redraws the
 * rows, POSITION_CHANGED moves the seek bar and current-time label to SEEK_POSITION, and ERROR
 * puts the message into the status text.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast14624$AudioServiceReceiver extends BroadcastReceiver {
	
	final Podcast14624 activity;
	
	public Podcast14624$AudioServiceReceiver(final Podcast14624 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
				intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar (the screen clears it in onStop), position updates are
				// dropped, including the time label.
				if (activity.seekBar != null) {
					final int seekPosition = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					// The time view is looked up lazily and cached in the screen's field.
					if (activity.currentTimeView == null) {
						activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
					}
					if (activity.currentTimeView != null) {
						activity.currentTimeView.setText(TimeFormatter.formatMillis(seekPosition));
					}
				}
			} else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
				final String errorMessage2 = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
				if (errorMessage2 != null) {
					activity.setStatusText(errorMessage2);
				}
			}
		}
	}

}
