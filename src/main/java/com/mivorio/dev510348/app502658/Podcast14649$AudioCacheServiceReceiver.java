/*
 * Updates the owning activity when the audio cache service broadcasts a status change. A status
 * change redraws the track list. A finished or already-cached download of a URI in the current
 * playlist, with AUTOPLAY set, hands the playlist to the audio service and starts playback at that
 * track. A deletion of a playlist URI shows a toast. A LOADED broadcast for the cache data file
 * restarts the activity's cache-load task, and an error with text shows that text. It reads and
 * replaces the activity's playlist, audioService and cacheLoadTask fields directly, and the
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast14649$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	final Podcast14649 activity;
	
	public Podcast14649$AudioCacheServiceReceiver(Podcast14649 activity) {
		super();
		this.activity = activity;
		return;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// The adapter is read from the activity on each broadcast; it stays null until
			// refreshList first sets one, and then nothing is redrawn.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		else if (("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action)) || ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))) {
			String uriString = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (uriString != null && uriString.length() > 0) {
				// -1 is also indexOfUri's not-found result, so both a missing playlist and a URI
				// outside it skip autoplay.
				int index = -1;
				if (activity.playlist != null) {
					index = activity.playlist.indexOfUri(uriString);
				}
				if (index != -1) {
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
					if (autoPlay) {
			        	// Without a bound service the playlist is not pushed, but the PLAY intent
			        	// still carries the index; bindAudioService then connects, and it skips
			        	// itself if a bind was already requested or made.
			        	if (activity.audioService != null) {
			        	    activity.audioService.setPlaylist(activity.playlist);
			        	    activity.audioService.syncPlaylist();
							activity.audioService.setActive(true);
			        	}
	    			    Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, activity, AudioService.class);
	    			    playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", index);
	    			    playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
	    			    activity.startService(playIntent);
						activity.bindAudioService();
					}
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
			String uriString = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (uriString != null && uriString.length() > 0) {
				if (activity.playlist != null && activity.playlist.indexOfUri(uriString) != -1) {
		           	Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
			// Only the cache file named Podcast14649_cache.dat triggers a reload; LOADED
			// broadcasts for any other file name are ignored.
			if (fileName != null && fileName.equals("Podcast14649_cache.dat")) {
				// A running task is cancelled before its replacement is stored, so the field holds
				// at most one live task at a time.
				if (activity.cacheLoadTask != null) {
					activity.cacheLoadTask.cancel(true);
				}
				activity.cacheLoadTask = new CacheLoadTask3(activity);
				if (activity.cacheLoadTask != null) {
				    activity.cacheLoadTask.execute(new Void[0]);
				}
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
			String errorText = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
			if (errorText != null && errorText.length() > 0) {
		       	Toast.makeText(activity, errorText, Toast.LENGTH_LONG).show();
			}
		}
		return;
	}
}
