/*
 * Routes the audio cache service's broadcasts to the episode list screen it was built with.
 * Progress and cache-file loads redraw the rows, a finished download can start playback, and
 * deletions and errors become toasts. Every branch reads the screen's fields when the broadcast
 * arrives, so a null playlist or unbound audio service is checked where it is used.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast14622$AudioCacheServiceReceiver extends BroadcastReceiver
{
	final Podcast14622 podcast;

	public Podcast14622$AudioCacheServiceReceiver(Podcast14622 host)
	{
		podcast = host;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
        String action = intent.getAction();
		if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// Refresh to update caching progress.
			BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			// The file to play has now been downloaded. Try and start
			// playing it.
			String uri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			// An empty or missing uri ends handling here.
			if (uri != null && uri.length() > 0)
			{
				int trackIdx = -1;
				// trackIdx stays -1 when the screen has no playlist or the uri is not one of its
				// tracks, so downloads for other screens start nothing.
				if (podcast.playlist != null) trackIdx = podcast.playlist.indexOfUri(uri);

				// ALREADY_IN_CACHE is treated like DOWNLOADED. Either one starts playback only
				// when its AUTOPLAY extra is true, which is the case for the screen's
				// download-and-play requests.
				if (trackIdx != -1 && intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false))
				{
					if (podcast.audioService != null)
					{
						// The service first gets this playlist, so the TRACK_INDEX sent below
						// refers to the right list.
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.syncPlaylist();
						podcast.audioService.setActive(true);
					}
			
					// The intent names AudioService explicitly. startService therefore reaches it
					// even when the screen has not bound it yet.
					Intent i = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY",
						null,
						podcast,
						AudioService.class);
			
					i.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIdx);
					i.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
						
					podcast.startService(i);
	
					// If the service isn't bound then this will bind to it.
					podcast.startAudioService();
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0)
			{
				// Only deletions of this playlist's files are announced.
				if (podcast.playlist != null && podcast.playlist.indexOfUri(fromUri) != -1)
				{
					Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action))
		{
			String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
			// Only this screen's cache file counts. Restarting the refresh task resyncs the row
			// states with the freshly loaded cache before the rows redraw.
			if (filename != null && filename.equals("Podcast14622_cache.dat"))
			{
				podcast.startCacheRefreshTask();
	
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action))
		{
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action))
		{
        	String error = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
        	// A missing or empty message shows nothing.
        	if (error != null && error.length() > 0)
        	{
        		Toast.makeText(podcast, error, Toast.LENGTH_LONG).show();
        	}
		}
	}
}
