/*
 * Turns broadcasts from the audio cache service into updates of the episode screen it was built
 * with. The action string picks one branch. Except for LOADED, which is matched on a cache file
 * name, a branch acts only when its file or URI extra is non-empty and equals the episode's
 * current URI, so events about other tracks are dropped. A finished or already cached download
 * hides the download bar and records the new cache state under that URI. When AUTOPLAY is set, it
 * also starts playback through the audio service. The other branches set a status text or state
 * label and refresh the options menu.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast14628_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose views, fields and services every branch reads and writes; onStart
	 * registers this receiver and onStop unregisters it.
	 */
	final Podcast14628_Episode episode;
	
	public Podcast14628_Episode$AudioCacheServiceReceiver(Podcast14628_Episode parent)
	{
		super();
		episode = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// LOADED is matched on the file name that onStop passes to startSaving, not on a track
		// URI.
		if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action))
		{
			String cacheFilePath = "Podcast14628_cache.dat";
			String loadedFile = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
			if (loadedFile != null && loadedFile.equals(cacheFilePath))
			{
    			episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0)
			{
				if (fileName.equals(episode.getCurrentUri()))
				{
	    			episode.updateMenuItems();
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String downloadedUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (downloadedUri != null && downloadedUri.length() > 0)
			{
				if (downloadedUri.equals(episode.getCurrentUri()))
				{
					// The download bar is looked up once and cached on the activity, where the
					// file downloader receiver uses the same field.
					if (episode.downloadProgress == null)
					{
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null)
					{
						episode.downloadProgress.setVisibility(ProgressBar.GONE);
					}
					
					episode.updateMenuItems();

					// With AUTOPLAY the state is recorded as PLAYING and a PLAY intent with player
					// type 2 goes to the audio service; without it the state is recorded as
					// DOWNLOADED. Both paths record the state only when a cache service and a
					// playlist are present.
					if (intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false))
					{
						Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

						episode.showState(CacheState.PLAYING);
						if (downloadedUri != null && episode.audioCacheService != null && episode.playlist != null)
						{
							int trackIndex = -1;

							if (episode.audioService != null)
							{
								trackIndex = episode.audioService.getPosition();
							}

							// When the bound audio service reports a position other than -1,
							// putItem stores it together with the state. With no audio service,
							// trackIndex stays -1 and only putState is called.
							if (trackIndex != -1)
							{
								episode.audioCacheService.putItem(downloadedUri, trackIndex, CacheState.PLAYING);
							}
							else
							{
								episode.audioCacheService.putState(downloadedUri, CacheState.PLAYING);
							}
						}

						// The track index sent is the one shown on screen, not the player position
						// read above.
						playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", episode.currentTrackIndex);
						playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
						episode.startAudioService(playIntent);
					}
					else
					{
						episode.showState(CacheState.DOWNLOADED);
						if (downloadedUri != null && episode.audioCacheService != null && episode.playlist != null)
						{
							int trackIndex = -1;

							if (episode.audioService != null)
							{
								trackIndex = episode.audioService.getPosition();
							}

							if (trackIndex != -1)
							{
								episode.audioCacheService.putItem(downloadedUri, trackIndex, CacheState.DOWNLOADED);
							}
							else
							{
								episode.audioCacheService.putState(downloadedUri, CacheState.DOWNLOADED);
							}
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0)
			{
				if (fileName.equals(episode.getCurrentUri()))
				{
					episode.setStatusText(context.getString(R.string.status_deleted));
											
	                if (episode.handler != null)
	                {
	                	// The deleted status text is set first, the sync runnable runs 4500 ms
	                	// later on the activity's handler, and the Toast appears at once.
	                	episode.handler.postDelayed(new EpisodeCacheStateSyncRunnable(this), 4500);
	                }
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0)
			{
				if (fileName.equals(episode.getCurrentUri()))
				{
					episode.showState(CacheState.CANCELLED);
					episode.updateMenuItems();
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0)
			{
				if (fileName.equals(episode.getCurrentUri()))
				{
					String error = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
					// A non-empty error message is inserted into the error_message string;
					// otherwise the generic ERROR state label is shown.
					if (error != null && error.length() > 0)
					{
						episode.setStatusText(context.getString(R.string.error_message, error));
					}
					else
					{
						episode.showState(CacheState.ERROR);
					}
                    
					episode.updateMenuItems();
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
			if (fileName != null && fileName.length() > 0)
			{
				if (fileName.equals(episode.getCurrentUri()))
				{
					String status = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATUS");
					if (status != null)
					{
						// This branch reads the FILE extra, not FROM_URI. The status must be the
						// exact name of a CacheState constant, since Enum.valueOf throws
						// IllegalArgumentException for any other string.
						CacheState state = CacheState.valueOf(status);
						episode.showState(state);
						episode.updateMenuItems();
					}
				}
			}
		}
	}
	
}
