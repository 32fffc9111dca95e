/*
 * Reacts to broadcasts from the audio cache service by reading and writing the owning activity's
 * package-visible fields (playlist, audioService, loadCacheTask) directly. Status changes and
 * cache loads redraw the list. A finished or already-cached download starts playback of that track
 * when the request carried the autoplay extra. Deletion of a track in the current playlist and
 * cache errors are reported with a long toast. The activity registers this receiver in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast14650$AudioCacheServiceReceiver extends BroadcastReceiver
{
	public Podcast14650$AudioCacheServiceReceiver(Podcast14650 activity)
	{
		super();
		this.activity = activity;
	}

	/**
	 * Back-reference to the activity whose fields and methods every branch of onReceive uses; set
	 * once in the constructor.
	 */
	final Podcast14650 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Podcast14650 activity = this.activity;
		String action = intent.getAction();
		if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// If the status of an item changed, we reflect the change in the
			// list view.
			BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
			if (listAdapter != null)
			{
				// Forces the visible rows to be rebound so each row reflects the item's new cache
				// status.
				listAdapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String uri = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (uri != null && uri.length() > 0)
			{
				// Stays -1 when there is no playlist or the downloaded URI is not in it, and
				// either case skips autoplay, so downloads for other playlists are never played
				// from here.
				int trackIndex = -1;
				if (activity.playlist != null)
				{
					trackIndex = activity.playlist
							.indexOfUri(uri);
				}
				// If the user asked for autoplay when requesting the
				// download, start playing the file.
				if (trackIndex != -1
						&& intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false))
				{
					// When the service is bound, it is pointed at this playlist before the PLAY
					// intent is handled, so TRACK_INDEX refers to an item of this list.
					if (activity.audioService != null)
					{
						activity.audioService
								.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
						activity.audioService.setActive(true);
					}
					// Now start playing the newly-downloaded track.
					Intent intent1 = new Intent(
							"com.mivorio.dev510348.app502658.audio.action.PLAY", null,
							activity, AudioService.class);
					intent1.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
					// Player type 2 is the same value that startAudioService and the play button
					// send.
					intent1.putExtra(
							"com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
					activity.startService(intent1);
					// If the audio service has been stopped, this will bind
					// to it.
					activity.startAudioService();
				}
			}
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action))
		{
			String uri = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && activity.playlist != null
					&& activity.playlist.indexOfUri(uri) != -1)
			{
				// Only deletions of files that belong to the shown playlist are announced; other
				// URIs are ignored.
				Toast.makeText(activity,
						R.string.downloaded_file_deleted,
						Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action))
		{
			String cacheFilename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
			// Only a load of this activity's own cache file restarts the sync; LOADED broadcasts
			// naming other cache files are ignored.
			if (cacheFilename != null && cacheFilename.equals("Podcast14650_cache.dat"))
			{
				if (activity.loadCacheTask != null)
				{
					// The field holds a single task, and onStop cancels only the one it holds, so
					// any earlier sync task is cancelled before it is replaced.
					activity.loadCacheTask.cancel(true);
				}
				// Load the list of existing files from the cache.
				activity.loadCacheTask = new CacheSyncTask2(activity);
				if (activity.loadCacheTask != null)
				{
					// The task takes no parameters, hence the empty Void array.
					activity.loadCacheTask.execute(new Void[0]);
				}
				BaseAdapter listAdapter = (BaseAdapter) activity
						.getListAdapter();
				if (listAdapter != null)
				{
					listAdapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED"
				.equals(action))
		{
			// Nothing to do when a download is cancelled.
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action))
		{
			String errorMessage = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
			// A missing or empty message produces no toast.
			if (errorMessage != null && errorMessage.length() > 0)
			{
				Toast.makeText(activity, errorMessage,
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
