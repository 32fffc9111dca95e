package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Handles AudioCacheService broadcasts. Every branch except LOADED returns early unless the
 * broadcast's URI or file is the displayed track's.
 */
public class Podcast14593_Episode$AudioCacheServiceReceiver
		extends
			BroadcastReceiver {
	final Podcast14593_Episode	episode;

	public Podcast14593_Episode$AudioCacheServiceReceiver(Podcast14593_Episode activity) {
		episode = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// What class of download message was sent?
		String intentAction = intent.getAction();
		// Only the cache file named in onStop triggers a menu refresh, so broadcasts about other
		// cache files are ignored.
		if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(intentAction)) {
			// Verify cache file name
			String filename = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
			if (filename == null || filename.length() == 0
					|| !filename.equals("Podcast14593_cache.dat"))
				return;

			// Update menu items
			episode.updateMenuItems();
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING".equals(intentAction)) {
			// Verify episode URI
			String uri = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (uri == null || uri.length() == 0
					|| !uri.equals(episode.getCurrentFileUri()))
				return;

			// Update menu items
			episode.updateMenuItems();
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(intentAction)
				|| "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE"
						.equals(intentAction)) {
			// Verify episode URI
			String uri = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (uri == null || uri.length() == 0
					|| !uri.equals(episode.getCurrentFileUri()))
				return;

			// Hide the download progress bar
			Podcast14593_Episode.hideDownloadProgress(episode);

			// Update menu item states
			episode.updateMenuItems();

			// Should the downloaded file be automatically played?
			if (intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false)) {
				// Create play intent
				Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null,
						episode.getApplicationContext(), AudioService.class);

				// Set the current file's state
				Podcast14593_Episode.showCacheState(episode, CacheState.PLAYING);
				// PLAYING is shown and stored before the PLAY intent goes out. saveCacheState also
				// stores the service position when a service is bound.
				Podcast14593_Episode.saveCacheState(episode, uri, CacheState.PLAYING);

				// Specify which track to load
				playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX",
						episode.currentTrack);

				// Set player type
				playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

				// Start service
				Podcast14593_Episode.startPlayer(episode, playIntent);
			} else {
				// Set status to downloaded
				Podcast14593_Episode.showCacheState(episode, CacheState.DOWNLOADED);
				// Without AUTOPLAY the file is marked DOWNLOADED in both the UI and the cache.
				Podcast14593_Episode.saveCacheState(episode, uri, CacheState.DOWNLOADED);
			}
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(intentAction)) {
			// Verify episode URI
			String uri = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			// Only the displayed file's deletion is reported. The status text is followed 4.5 s
			// (4500 ms) later by PlaybackStateRunnable on the activity's handler.
			if (uri == null || uri.length() == 0
					|| !uri.equals(episode.getCurrentFileUri()))
				return;

			// Set status message to "deleted"
			episode.setStatusText(context.getString(R.string.status_deleted));

			// Run a follow-up task after a delay
			if (episode.handler != null)
				episode.handler.postDelayed(new PlaybackStateRunnable(this),
						4500L);

			// Notify of deletion
			Toast.makeText(episode,
							   context.getString(R.string.downloaded_file_deleted),
							   Toast.LENGTH_LONG).show();
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(intentAction)) {
			// Verify episode URI
			String uri = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (uri == null || uri.length() == 0
					|| !uri.equals(episode.getCurrentFileUri()))
				return;

			// Set status to cancelled
			Podcast14593_Episode.showCacheState(episode, CacheState.CANCELLED);

			// Update menu items in case cancel was chosen from menu
			episode.updateMenuItems();
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(intentAction)) {
			// Verify episode URI
			String uri = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
			if (uri == null || uri.length() == 0
					|| !uri.equals(episode.getCurrentFileUri()))
				return;

			// Get error message
			String errorMessage = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
			// A non-empty message from the service is shown through error_message. Otherwise the
			// generic ERROR label is used.
			if (errorMessage != null && errorMessage.length() > 0) {
				// Display the error message returned by the cache service
				episode.setStatusText(context.getString(R.string.error_message,
													  errorMessage));
			} else {
				// Show generic error message
				Podcast14593_Episode.showCacheState(episode, CacheState.ERROR);
			}

			// Update menu items
			episode.updateMenuItems();
		} else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
			// Was it this file?
			String filename = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
			if (filename == null || filename.length() == 0
					|| !filename.equals(episode.getCurrentFileUri()))
				return;

			// Get new state
			String newStateString = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.STATUS");
			// STATUS must be the exact name of a CacheState constant, because valueOf throws
			// IllegalArgumentException for any other string.
			if (newStateString != null) {
				// Parse state
				CacheState newState = CacheState.valueOf(newStateString);

				// Update UI
				Podcast14593_Episode.showCacheState(episode, newState);
				episode.updateMenuItems();
			}
		}
	}

}
