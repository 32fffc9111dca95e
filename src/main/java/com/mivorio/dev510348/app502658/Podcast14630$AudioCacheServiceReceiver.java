/*
 * Relays the audio cache service's broadcasts to the activity it was built with, reading and
 * writing that activity's package-visible fields directly. Status changes and a reload of the
 * activity's own cache file redraw the list rows, and a finished or already-cached download can
 * start playback of the matching track. Deletions of this playlist's tracks and cache errors are
 * shown as long toasts. The activity registers it in onStart and unregisters it in onStop, so it
 * only runs while the activity is started.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast14630$AudioCacheServiceReceiver extends BroadcastReceiver {	
	final Podcast14630 podcast;
	
	public Podcast14630$AudioCacheServiceReceiver(Podcast14630 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// The cast assumes the list adapter is a BaseAdapter; the null check covers the time
			// before refreshListAdapter has installed one.
			BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}		
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				 "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			
			String uri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0)) {
				
				int index;
				if (podcast.playlist != null) {
					// -1 means the URI is not in this playlist, and it is also used when no
					// playlist is loaded yet, so downloads of other tracks never start playback
					// here.
					index = podcast.playlist.indexOfUri(uri);
				}
				else {
					index = -1;
				}
				
				if (index != -1) {
					// Autoplay defaults to false; the download-and-play context action sets it to
					// true when it has to go through an intent.
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY",
					                                          false);
					if (autoplay) {
						// The service gets this playlist before the play intent so the track index
						// refers to the same list; while the service is unbound this step is
						// skipped.
						if (podcast.audioService != null) {
							podcast.audioService.setPlaylist(podcast.playlist);
							podcast.audioService.syncPlaylist();
							podcast.audioService.setActive(true);
						}
						
						Intent svc = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY",
				 				                null, 
				 				                podcast, 
				 				                AudioService.class);			
						svc.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", index);
						svc.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
						podcast.startService(svc);

						// Binds to the service unless a bind is already done or in progress.
						podcast.startAudioService();
					}
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) &&
				(podcast.playlist != null) &&
				(podcast.playlist.indexOfUri(uri) != -1)) {
				Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG)
					 .show();					
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
			// Only the activity's own cache data file triggers a new cache sync; LOADED broadcasts
			// for any other file are ignored.
			if ((filename != null) && filename.equals("Podcast14630_cache.dat")) {
				podcast.startCacheSync();
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
		}
		else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
			if ((errorMessage != null) && (errorMessage.length() > 0)) {
				Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
