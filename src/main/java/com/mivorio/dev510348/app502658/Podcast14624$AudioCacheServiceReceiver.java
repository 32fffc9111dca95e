/*
 * Reacts to the audio cache service's broadcasts on behalf of the podcast list screen it was built
 * with. Status changes, and a LOADED broadcast for the screen's own cache file, redraw the list
 * rows. A finished or already-cached download whose FROM_URI is in the screen's playlist starts
 * playback of that row when AUTOPLAY is set. DELETED and ERROR broadcasts become long toasts. The
 * screen registers it in onStart and unregisters it in onStop, and it reads and writes the
 * screen's playlist, audioService and cacheLoadTask fields directly.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast14624$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast14624 activity;
	
	public Podcast14624$AudioCacheServiceReceiver(final Podcast14624 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// -1 stays when there is no playlist or the uri is not one of its tracks, and then
				// nothing is played.
				int itemIndex = -1;
				if (activity.playlist != null) {
					itemIndex = activity.playlist.indexOfUri(fromUri);
				}
				if (itemIndex != -1) {
					final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
					if (autoPlay) {
						if (activity.audioService != null) {
							// The index sent below is a position in this screen's playlist, so the
							// service is given that playlist and made active first.
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.syncPlaylist();
							activity.audioService.setActive(true);
						}
						Intent intent2 = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, activity, AudioService.class);
						intent2.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", itemIndex);
						intent2.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
						activity.startService(intent2);
						// Binds to the player service if the screen is neither bound nor binding.
						activity.startAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (activity.playlist != null && activity.playlist.indexOfUri(fromUri) != -1) {
					Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
			final String saveAction = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
			// Only the cache file named for this screen triggers a recheck; LOADED broadcasts for
			// other files are ignored.
			if (saveAction != null && saveAction.equals("Podcast14624_cache.dat")) {
				// An earlier check still running is cancelled before a new one replaces it in the
				// screen's shared cacheLoadTask field.
				if (activity.cacheLoadTask != null) {
					activity.cacheLoadTask.cancel(true);
				}
				activity.cacheLoadTask = new CacheCheckTask(activity);
				if (activity.cacheLoadTask != null) {
					activity.cacheLoadTask.execute(new Void[0]);
				}
				
				final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
			final String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
			if (errorMessage != null && errorMessage.length() > 0) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
