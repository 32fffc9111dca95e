/*
 * Passes audio-cache broadcasts to the episode screen, and acts only when a broadcast concerns the
 * episode that is shown. Most branches read the FROM_URI extra and compare it with getCurrentUri,
 * then update the status text, the download progress bar and the download menu items on the
 * episode activity. When a download finishes, or is already cached, and the broadcast carries the
 * autoplay flag, the receiver records the PLAYING state in the cache service and starts the audio
 * service with a play intent for the current track. The receiver keeps no state of its own:
 * everything it reads and writes lives in the episode instance.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast14592_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose fields and view helpers every branch reads and writes; the constructor sets
	 * it once.
	 */
	final Podcast14592_Episode episode;

	public Podcast14592_Episode$AudioCacheServiceReceiver(Podcast14592_Episode episode)
	{
		this.episode=episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action=intent.getAction();
		// LOADED is matched by cache file name instead of a URI, so it refreshes the menu items
		// only for the same file name that the episode saves in onStop.
		if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action))
		{
			String cacheFilename=intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
			if (cacheFilename!=null&&cacheFilename.equals("Podcast14592_cache.dat"))
			{
				episode.updateDownloadItems();
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			String item=intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			// Null and empty URIs are skipped, so an empty extra can never equal the empty string
			// that getCurrentUri returns when there is no playlist.
			if (item!=null&&item.length()>0)
			{
				if (item.equals(episode.getCurrentUri()))
				{
					episode.updateDownloadItems();
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action)||"com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String item=intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (item!=null&&item.length()>0)
			{
				if (item.equals(episode.getCurrentUri()))
				{
					// The progress bar is looked up once and kept in the episode field, which the
					// file-downloader receiver shares.
					if (episode.mDownloadProgress==null)
						episode.mDownloadProgress=(ProgressBar)episode.findViewById(R.id.download_progress);
					if (episode.mDownloadProgress!=null)
						episode.mDownloadProgress.setVisibility(View.GONE);

					episode.updateDownloadItems();
					boolean autoplay=intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
					if (autoplay)
					{
						// An explicit PLAY intent aimed at AudioService; it is sent through
						// startAudioService, which starts the service and binds it if it is not
						// bound yet.
						Intent playIntent=new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

						episode.updateStatus(CacheState.PLAYING);
						if (item!=null&&episode.mCacheService!=null&&episode.mPlaylist!=null)
						{
							// -1 stands for an unbound audio service here. With a position,
							// putItem stores the state and the position together; otherwise
							// putState records only the state for this URI.
							int position=episode.mService!=null?episode.mService.getPosition():-1;
							if (position!=-1)
								episode.mCacheService.putItem(item, position, CacheState.PLAYING);
							else
								episode.mCacheService.putState(item, CacheState.PLAYING);
						}
						playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", episode.mCurrentTrack);
						// Player type 2 is the same value the audio-service receiver requires
						// before it applies a state change to this screen.
						playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

						episode.startAudioService(playIntent);
					}
					else
					{
						// Without autoplay the episode only shows DOWNLOADED and stores that
						// state, using the same position rule as the autoplay branch.
						episode.updateStatus(CacheState.DOWNLOADED);
						if (item!=null&&episode.mCacheService!=null&&episode.mPlaylist!=null)
						{
							int position=episode.mService!=null?episode.mService.getPosition():-1;
							if (position!=-1)
								episode.mCacheService.putItem(item, position, CacheState.DOWNLOADED);
							else
								episode.mCacheService.putState(item, CacheState.DOWNLOADED);
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action))
		{
			String item=intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (item!=null&&item.length()>0)
			{
				if (item.equals(episode.getCurrentUri()))
				{
					episode.showStatus(context.getString(R.string.status_deleted));
					if (episode.mHandler!=null)
						episode.mHandler.postDelayed(new EpisodeStateUpdater2(this), 4500);
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String item=intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (item!=null&&item.length()>0)
			{
				if (item.equals(episode.getCurrentUri()))
				{
					episode.updateStatus(CacheState.CANCELLED);
					episode.updateDownloadItems();
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action))
		{
			String item=intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (item!=null&&item.length()>0)
			{
				if (item.equals(episode.getCurrentUri()))
				{
					String errorMessage=intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
					// A non-empty message is formatted into the error string; otherwise the
					// generic ERROR label from updateStatus is shown.
					if (errorMessage!=null&&errorMessage.length()>0)
						episode.showStatus(context.getString(R.string.error_message, errorMessage));
					else
						episode.updateStatus(CacheState.ERROR);
					episode.updateDownloadItems();
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// STATUS_CHANGE names its item in the FILE extra, not FROM_URI, but compares it with
			// the same current URI.
			String item=intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
			if (item!=null&&item.length()>0)
			{
				if (item.equals(episode.getCurrentUri()))
				{
					String statusString=intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATUS");
					if (statusString!=null)
					{
						// CacheState.valueOf throws IllegalArgumentException for a string that
						// names no constant, so the STATUS extra must be an exact enum name.
						@SuppressWarnings("all") CacheState status=CacheState.valueOf(statusString);
						episode.updateStatus(status);
						episode.updateDownloadItems();
					}
				}
			}
		}
	}
}
