/*
 * Updates the podcast list screen from the audio service's broadcasts, but only while the service
 * is playing this screen's playlist. State changes redraw the list so the rows reflect playback.
 * Position changes move the seek bar and the current-time text. An error message replaces the
 * track title.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast14623$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast14623 podcast;

	public Podcast14623$AudioServiceReceiver(Podcast14623 host)
	{
		podcast = host;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
        String action = intent.getAction();

		// Broadcasts about another playlist are ignored entirely, so this screen's controls never
		// follow a different list's playback.
		if (podcast.isCurrentPlaylistPlaying())
		{
			if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action))
			{
				intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
				intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
	
				// Refresh list so the now playing icon is updated
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action))
			{
				// The host clears seekBar in onStop, so position updates are skipped while there
				// is no bar, and the time text is then left alone too.
				if (podcast.seekBar != null)
				{
					int currentSeekPos = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
					
					podcast.seekBar.setProgress(currentSeekPos);
		
					// Update time text
		    		String timeString = TimeFormatter.formatMillis(currentSeekPos);
		    		// The time view is looked up once and cached on the host; if the layout has no
		    		// such view, nothing is shown.
		    		if (podcast.currentTimeView == null) podcast.currentTimeView = (TextView)podcast.findViewById(R.id.time_current);
		    		if (podcast.currentTimeView != null) podcast.currentTimeView.setText(timeString);
				}
			}
			else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action))
			{
	        	String error = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
	        	if (error != null)
	        	{
	        		// The error text fills the title slot and becomes the host's status text,
	        		// which onSaveInstanceState keeps across recreation.
	        		podcast.setTrackTitle(error);
	        	}
			}
		}
	}
}
