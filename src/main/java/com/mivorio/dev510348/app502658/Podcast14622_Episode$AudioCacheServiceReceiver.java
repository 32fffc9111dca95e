/*
 * Mirrors audio-cache broadcasts on the owning episode screen. Each branch matches the intent
 * action and checks that the FROM_URI (or FILE) extra names the track the episode is showing,
 * using getCurrentUrl. It then updates the status text, the download progress bar and the menu
 * items through the episode's package-visible fields and methods. When a download finishes or the
 * file is already cached, it also records the new cache state and, if the AUTOPLAY extra is set,
 * starts playback through the episode. The receiver keeps no state beyond the episode reference;
 * onStart registers it and onStop unregisters it.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast14622_Episode$AudioCacheServiceReceiver extends BroadcastReceiver 
{
	/**
	 * Activity whose views, services and playlist every branch reads and writes; it is final and
	 * set once in the constructor.
	 */
	final Podcast14622_Episode episode;
	
	public Podcast14622_Episode$AudioCacheServiceReceiver(Podcast14622_Episode episode)
	{
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		// LOADED matches on the FILENAME extra rather than a URI, so it reacts only to the file
		// named CACHE_FILENAME, which is the name onStop passes to startSaving.
		if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action))
		{
			String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
			
			if (filename != null && filename.equals(Podcast14622_Episode.CACHE_FILENAME))
			{
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
		
			// getCurrentUrl returns an empty string when no track is loaded, so the length check
			// stops a missing or empty URI from matching it; every URI branch below uses the same
			// guard.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl()))
			{					
					episode.updateMenuItems();			
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{			
			String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
					
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl()))
			{
				// The progress bar is looked up lazily and cached on the episode, where
				// FileDownloaderReceiver also reads it; a layout without it just skips the hiding.
				if (episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);

				if (episode.downloadProgress != null)
					episode.downloadProgress.setVisibility(View.GONE);

				episode.updateMenuItems();
				
				// AUTOPLAY defaults to false, so a broadcast without the extra takes the else
				// branch and marks the track as DOWNLOADED.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
				
				if (autoplay)
				{					
					// The play intent carries the displayed track index and player type 2, the
					// same type AudioServiceReceiver requires before it treats state changes as
					// belonging to this screen.
					Intent i = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null,
					episode.getApplicationContext(), AudioService.class);
					episode.showStatus(CacheState.PLAYING);
					
					if (fromUri != null && episode.cacheService != null && episode.playlist != null)
					{
						int position = -1;
						
						// position stays -1 when no audio service is bound, and then putState
						// records only the state; otherwise putItem stores the position together
						// with the state.
						if (episode.audioService != null)
							position = episode.audioService.getPosition();
						
						if (position != -1)
							episode.cacheService.putItem(fromUri, position, CacheState.PLAYING);
						else
							episode.cacheService.putState(fromUri, CacheState.PLAYING);
					}
					
					i.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", episode.currentTrack);
					i.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
					
					episode.startPlaybackService(i);
					
				}
				else
				{
					episode.showStatus(CacheState.DOWNLOADED);
					
					if (fromUri != null && episode.cacheService != null && episode.playlist != null)
					{
						int position = -1;
						
						if (episode.audioService != null)
							position = episode.audioService.getPosition();
	
						if (position != -1)
							episode.cacheService.putItem(fromUri, position, CacheState.DOWNLOADED);
						else
							episode.cacheService.putState(fromUri, CacheState.DOWNLOADED);
					}
				}
			}		
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action))
		{			
			String uri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
		
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl()))				
			{						
				episode.setStatusText(context.getString(R.string.status_deleted));
			
				// EpisodeStateRunnable is given this receiver, not the episode, and is queued on
				// the episode's handler to run 4500 ms after the deleted status is set.
				if (episode.handler != null)
				{
					episode.handler.postDelayed(new EpisodeStateRunnable(this), 4500L);
				}
				
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted),
				Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl()))				
			{						
				episode.showStatus(CacheState.CANCELLED);
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");

			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl()))				
			{						
				String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
				
				// A non-empty ERROR_MESSAGE is formatted into the error_message string; a missing
				// or empty one falls back to the ERROR label from showStatus.
				if (errorMessage != null && errorMessage.length() > 0)			
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				else
					episode.showStatus(CacheState.ERROR);
				
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			String file = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
			
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentUrl()))
			{
				String stateName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATUS");
			
				if (stateName != null)
				{
					// Enum.valueOf throws IllegalArgumentException for a STATUS that is not a
					// CacheState constant name, and nothing here catches it.
					CacheState state = CacheState.valueOf(stateName);				
					episode.showStatus(state);				
					episode.updateMenuItems();
				}
			}
		}
	}
}
