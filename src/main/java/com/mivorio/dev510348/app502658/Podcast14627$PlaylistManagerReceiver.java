/*
 * Handles replies from the playlist manager service; the playlist itself comes from
 * Podcast14627_PlaylistManager's static holder, not the intent. On LOADED or EXPANDED it installs
 * that list with repeat OFF and the activity's shuffle mode, pushes it to the service and rebinds
 * the list adapter. NOT_LOADED falls back to expandPlaylist, whose EXPANDED reply returns here. An
 * ERROR with status ERROR_EXPANDING only clears the progress indicator.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14627$PlaylistManagerReceiver extends BroadcastReceiver {

		final Podcast14627 podcast;

		public Podcast14627$PlaylistManagerReceiver(Podcast14627 podcast) {
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final Podcast14627 podcast = this.podcast;
			final String action = intent.getAction();
			if ("com.mivorio.dev510348.app502658.Podcast14627.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before podcast.playlist is replaced, so it compares against the old
				// list: the service is updated only if it had no playlist or held this one,
				// leaving another list's playback alone.
				final boolean updatePlayer = (podcast.audioService != null &&
						(podcast.audioService.getPlaylist() == null ||
						podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)));
				final RepeatMode repeatMode = RepeatMode.OFF;
				final ShuffleMode playOrder = podcast.getShuffleMode();

				final Playlist loadedList = Podcast14627_PlaylistManager.getPlaylist();
				if (null != loadedList) {
					podcast.playlist = loadedList;
					podcast.playlist.setRepeatMode(repeatMode);
					podcast.playlist.setShuffleMode(playOrder);
					Podcast14627.applyPlaylistToService(podcast, podcast.playlist);
					podcast.updateListAdapter(podcast.getListView());

					// Only the LOADED branch saves here; expandPlaylist's request already carries
					// SAVE_AFTER_EXPANDING.
					podcast.savePlaylist();

					if (updatePlayer) {
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.syncPlaylist();
					}

					podcast.invalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev510348.app502658.Podcast14627.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				podcast.expandPlaylist();
			} else if ("com.mivorio.dev510348.app502658.Podcast14627.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				final boolean updatePlayer = (podcast.audioService != null &&
								(podcast.audioService.getPlaylist() == null ||
								podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)));
				final RepeatMode repeatMode = RepeatMode.OFF;
				final ShuffleMode playOrder = podcast.getShuffleMode();

				final Playlist loadedList = Podcast14627_PlaylistManager.getPlaylist();
				if (null != loadedList) {
					podcast.playlist = loadedList;
					podcast.playlist.setRepeatMode(repeatMode);
					podcast.playlist.setShuffleMode(playOrder);
					Podcast14627.applyPlaylistToService(podcast, podcast.playlist);
					podcast.updateListAdapter(podcast.getListView());

					if (updatePlayer) {
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.syncPlaylist();
					}

					podcast.invalidateOptionsMenu();
				}
				// Runs even when no playlist came back, so the progress started by expandPlaylist
				// is cleared either way.
				podcast.hideProgress();
			} else if ("com.mivorio.dev510348.app502658.Podcast14627.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Do nothing - success
			} else if ("com.mivorio.dev510348.app502658.Podcast14627.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusText = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS");
				if (null != statusText) {
					// valueOf throws IllegalArgumentException if the status string is not a
					// PlaylistStatus name.
					PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status) {
						case ERROR_EXPANDING: {
							podcast.hideProgress();
							break;
						}
						default: {
							break;
						}
					}
				}
			}
		}
	}
