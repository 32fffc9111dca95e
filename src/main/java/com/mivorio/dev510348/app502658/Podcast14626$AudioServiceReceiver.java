/*
 * Applies the audio service's broadcasts to one episode-list screen, but only while that screen's
 * playlist is the one the service holds, as isCurrentPlaylistPlaying decides. A state change
 * redraws the list, a position change moves the seek bar and the current-time label, and an error
 * replaces the status text. Every other action falls through with no effect.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast14626$AudioServiceReceiver extends BroadcastReceiver {

		final Podcast14626 podcast;

		public Podcast14626$AudioServiceReceiver(Podcast14626 podcast) {
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Only update for the current playlist
			final Podcast14626 podcast = this.podcast;
			// Broadcasts about a playlist from another screen are dropped here, before any action
			// is examined.
			if (podcast.isCurrentPlaylistPlaying()) {
				if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
					int playMode = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
					final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
					if (null != adapter) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
					// While seekBar is null the whole position update is skipped, and that
					// includes the time label.
					if (null != podcast.seekBar) {
						// The same value drives the seek bar progress and the label formatted by
						// TimeFormatter.formatMillis. A missing extra counts as 0.
						final int seekPos = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
						podcast.seekBar.setProgress(seekPos);
						// The label is looked up lazily and cached in the activity field, so it is
						// found again after the field has been cleared.
						if (null == podcast.currentTimeView) {
							podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
						}
						if(null != podcast.currentTimeView){
							podcast.currentTimeView.setText(TimeFormatter.formatMillis(seekPos));
						}
					}
				}  else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					// Nothing to update
				} else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
					// Nothing to update
				} else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
					// A null message leaves the status text as it was.
					if(null != message){
						podcast.setStatusText(message);
					}
				}
			}
		}
	}
