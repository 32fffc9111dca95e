/*
 * Reacts to broadcasts from the audio cache service on behalf of the Podcast14627 activity, which
 * registers it in onStart and unregisters it in onStop. The action string selects the branch:
 * status changes and a loaded cache redraw the list, and a finished or already-cached download can
 * start playback of the matching row. Deletions and errors show a toast, and a cancel is ignored.
 * All state it reads or replaces, such as the playlist, the audio service and the cache sync task,
 * lives on the activity.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast14627$AudioCacheServiceReceiver extends BroadcastReceiver {

		final Podcast14627 podcast;

		public Podcast14627$AudioCacheServiceReceiver(Podcast14627 podcast) {
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			final Podcast14627 podcast = this.podcast;
			final String action = intent.getAction();
			if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// The URI is mapped back to a playlist row; a null or empty extra, a null playlist
				// or a URI not in it (index -1) ends the branch, so cache events for other lists
				// change nothing here.
				String file = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
				if (null != file && file.length() > 0) {
					int itemIndex = -1;

					if (null != podcast.playlist) {
						itemIndex = podcast.playlist.indexOfUri(file);
					}

					if (-1 != itemIndex) {
						// AUTOPLAY defaults to false; the activity's download-and-play DOWNLOAD
						// intent sets it true, and only then is the playlist handed to the service
						// and playback started at the found row.
						boolean play = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
						if (play) {
							if (null != podcast.audioService) {
								// Hand the current playlist to the player
								podcast.audioService.setPlaylist(podcast.playlist);
								podcast.audioService.syncPlaylist();
								podcast.audioService.setActive(true);
							}

							Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, podcast,
									AudioService.class);
							playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", itemIndex);
							playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
							podcast.startService(playIntent);
							podcast.bindAudioService();
						}
					}
				}
			} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
				String file = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
				if (null != file && file.length() > 0) {
					int itemIndex = -1;

					if (null != podcast.playlist) {
						itemIndex = podcast.playlist.indexOfUri(file);
					}

					if (-1 != itemIndex) {
						Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
				// Only this cache file starts a resync: the previous CacheSyncTask is cancelled
				// before its replacement is stored on the activity, where onStop can cancel it
				// too.
				if (null != filename && filename.equals("Podcast14627_cache.dat")) {
					if (null != podcast.cacheLoadTask) {
						podcast.cacheLoadTask.cancel(true);
					}
					podcast.cacheLoadTask = new CacheSyncTask(podcast);
					if (null != podcast.cacheLoadTask) {
						podcast.cacheLoadTask.execute();
					}

					// Ensure list has the correct state of the items
					BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
					if (null != adapter) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
				// Do nothing
			} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
				if (null != message && message.length() > 0) {
					Toast.makeText(podcast, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
