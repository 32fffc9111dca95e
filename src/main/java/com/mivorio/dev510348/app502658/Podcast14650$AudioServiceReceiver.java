/*
 * Mirrors the audio service's playback broadcasts in the activity's list and controls, but only
 * while the activity's playlist is the one the service holds; broadcasts for any other playlist
 * are dropped. State changes redraw the list, position updates move the seek bar and the
 * elapsed-time label, and errors replace the track title text through setStatusText. The activity
 * registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * BroadcastReceiver that responds to messages from the AudioService.
 */
public class Podcast14650$AudioServiceReceiver extends BroadcastReceiver
{
	public Podcast14650$AudioServiceReceiver(Podcast14650 activity)
	{
		super();
		this.activity = activity;
	}

	/**
	 * Back-reference to the activity whose views and playlist this receiver reads and updates.
	 */
	final Podcast14650 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Podcast14650 activity = this.activity;
		String action = intent.getAction();
		// We only react if the service is playing our playlist.
		if (activity.isPlayingThisPlaylist())
		{
			if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent
						.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
				int playerType = intent
						.getIntExtra(
								"com.mivorio.dev510348.app502658.extra.PLAYER_TYPE",
								0);
				BaseAdapter listAdapter = (BaseAdapter) activity
						.getListAdapter();
				if (listAdapter != null)
				{
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED"
					.equals(action))
			{
				// onStop sets progressBar to null, so position updates that arrive without a bar
				// are ignored, including the time label update.
				if (activity.progressBar != null)
				{
					int newProgressValue = intent
							.getIntExtra(
									"com.mivorio.dev510348.app502658.extra.SEEK_POSITION",
									0);
					// The same integer drives both the bar and the elapsed-time text, so the bar's
					// maximum has to be in the same unit as SEEK_POSITION.
					activity.progressBar.setProgress(newProgressValue);
					if (activity.timeCurrentView == null)
					{
						// The label is looked up lazily and cached on the activity;
						// setPositionText shares the same cached field.
						activity.timeCurrentView = (TextView) activity
								.findViewById(R.id.time_current);
					}
					if (activity.timeCurrentView != null)
					{
						activity.timeCurrentView
								.setText(TimeFormatter
										.formatMillis(newProgressValue));
					}
				}
			} else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action))
			{
			} else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED"
					.equals(action))
			{
			} else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent
						.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					// setStatusText also stores the text, so the error message survives recreation
					// through onSaveInstanceState.
					activity.setStatusText(errorMessage);
				}
			}
		}
	}
}
