/*
 * Listens for the audio cache service's broadcasts and mirrors them on the episode screen it was
 * built with. Every branch except LOADED first checks that the broadcast's URI (FROM_URI, or FILE
 * for status changes) equals the episode's current track URL, so events about other tracks do
 * nothing. LOADED instead matches the cache file name that the activity saves in onStop. Matching
 * events update the status line, the download progress bar, the cache state stored in the cache
 * service and the download menu items. A finished or already cached download that has AUTOPLAY set
 * also starts the audio service on the current track.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast14627_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and state every branch updates. It is set once in the constructor and
	 * kept for the receiver's lifetime.
	 */
	final Podcast14627_Episode episode;

	public Podcast14627_Episode$AudioCacheServiceReceiver(
			Podcast14627_Episode activity) {
		super();

		episode = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// LOADED carries a cache file name rather than a track URI. Only the name the activity
		// passes to startSaving in onStop refreshes the download menu items.
		if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
			if ((filename != null)
					&& (filename.equals("Podcast14627_cache.dat"))) {
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING"
				.equals(action)) {
			String from = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			// An empty or missing URI never matches. Comparing with getCurrentUrl keeps broadcasts
			// about other tracks from touching this screen.
			if (from != null && from.length() > 0
					&& from.equals(episode.getCurrentUrl())) {
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED"
				.equals(action)) {
			String from = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (from != null && from.length() > 0
					&& from.equals(episode.getCurrentUrl())) {
				// The download has ended, so the progress bar is hidden before the menu items are
				// recomputed against the new cache state.
				episode.hideDownloadProgress();
				episode.updateDownloadItems();

				boolean autoStart = intent
						.getBooleanExtra(
								"com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);

				// AUTOPLAY reads as false when absent. With it set, the status and the stored
				// cache state become PLAYING before the PLAY intent for the episode's trackIndex
				// is sent. Without it, both become DOWNLOADED.
				if (autoStart) {
					Intent intent2 = new Intent(
							"com.mivorio.dev510348.app502658.audio.action.PLAY", null,
							episode.getApplicationContext(),
							AudioService.class);

					episode.setStatus(CacheState.PLAYING);
					// When the audio service is bound, putCacheState stores the service's current
					// position together with the state.
					episode.putCacheState(from, CacheState.PLAYING);

					intent2.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX",
							episode.trackIndex);

					intent2.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE",
							2);

					episode.startAudioService(intent2);
				} else {
					episode.setStatus(CacheState.DOWNLOADED);
					episode.putCacheState(from, CacheState.DOWNLOADED);
				}
			}
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE"
				.equals(action)) {
			// A track that was already in the cache is handled exactly like a finished download,
			// including autoplay.
			String from = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (from != null && from.length() > 0
					&& from.equals(episode.getCurrentUrl())) {
				episode.hideDownloadProgress();
				episode.updateDownloadItems();

				boolean autoStart = intent
						.getBooleanExtra(
								"com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);

				if (autoStart) {
					Intent intent2 = new Intent(
							"com.mivorio.dev510348.app502658.audio.action.PLAY", null,
							episode.getApplicationContext(),
							AudioService.class);

					episode.setStatus(CacheState.PLAYING);
					episode.putCacheState(from, CacheState.PLAYING);

					intent2.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX",
							episode.trackIndex);

					intent2.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE",
							2);

					episode.startAudioService(intent2);
				} else {
					episode.setStatus(CacheState.DOWNLOADED);
					episode.putCacheState(from, CacheState.DOWNLOADED);
				}
			}
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
			String from = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (from != null && from.length() > 0
					&& from.equals(episode.getCurrentUrl())) {
				// The status line shows the deleted text. If the handler exists,
				// AudioCacheReceiverUpdate is posted to run 4.5 seconds later, and a long toast
				// reports the deletion.
				episode.setStatusText(context
						.getString(R.string.status_deleted));

				if (episode.handler != null) {
					Runnable r = new AudioCacheReceiverUpdate(this);

					episode.handler.postDelayed(r, 4500);
				}

				Toast.makeText(episode,
						context.getString(R.string.downloaded_file_deleted),
						Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
			String from = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (from != null && from.length() > 0
					&& from.equals(episode.getCurrentUrl())) {
				// Only the CANCELLED label is set and the menu items refreshed. Unlike the file
				// downloader's CANCELLED branch, this branch leaves the progress bar as it is.
				episode.setStatus(CacheState.CANCELLED);

				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
			String from = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (from != null && from.length() > 0
					&& from.equals(episode.getCurrentUrl())) {
				String errorMessage = intent
						.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");

				// A non-empty ERROR_MESSAGE is shown through the error_message format string. A
				// null or empty one falls back to the generic ERROR state label.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatusText(context.getString(
							R.string.error_message, errorMessage));
				} else {
					episode.setStatus(CacheState.ERROR);
				}

				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE"
				.equals(action)) {
			String file = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
			// Status changes name their track in the FILE extra rather than in FROM_URI.
			if (file != null && file.length() > 0
					&& file.equals(episode.getCurrentUrl())) {
				String state = intent
						.getStringExtra("com.mivorio.dev510348.app502658.extra.STATUS");
				if (state != null) {
					// STATUS must hold the exact name of a CacheState constant. Enum valueOf
					// throws IllegalArgumentException for any other name, and this code does not
					// catch it.
					CacheState newState = CacheState.valueOf(state);

					episode.setStatus(newState);

					episode.updateDownloadItems();
				}
			}
		}
	}
}
