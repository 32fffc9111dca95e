/*
 * Applies the playlist manager service's results to the podcast list activity. A loaded or
 * expanded playlist replaces the activity's playlist, is given repeat off and the activity's
 * playback order, and is passed to the audio service and the list adapter. A load that found
 * nothing starts an expansion, and an expansion error hides the refresh spinner. The static helper
 * moves the service's current track and playback state onto a new copy of the same playlist.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14629$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast14629 activity;

	public Podcast14629$PlaylistManagerReceiver(Podcast14629 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if("com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided against the old playlist before it is replaced: the service is synced again
			// afterwards only if it had no playlist or held the same one.
			byte syncService = 0;
			if(this.activity.audioService != null) {
				if(this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
					syncService = 1;
				}
			}

            RepeatMode repeatMode1 = RepeatMode.OFF;
            ShuffleMode playOrder = this.activity.getPlaybackOrder();
            Playlist loaded1 = Podcast14629_PlaylistManager.getPlaylist();
            if(loaded1 != null) {
				this.activity.playlist = loaded1;
				this.activity.playlist.setRepeatMode(repeatMode1);
				this.activity.playlist.setShuffleMode(playOrder);
				syncServicePlaylist(this.activity, this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				// Only a load saves here; the expansion request already asks the manager to save
				// after expanding.
				this.activity.savePlaylist();
				if(syncService != 0) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.syncPlaylist();
				}

				// Rebuilding the options menu updates the go-to-current-track item for the new
				// playlist.
				this.activity.invalidateOptionsMenu();
			}
		} else if("com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist young enough was found, so the activity rebuilds it from its
			// resource arrays.
			this.activity.expandPlaylist();
		} else if("com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			byte syncService1 = 0;
            if(this.activity.audioService != null) {
				if(this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
					syncService1 = 1;
				}
			}

            RepeatMode repeatMode3 = RepeatMode.OFF;
            ShuffleMode playOrder1 = this.activity.getPlaybackOrder();
            Playlist loaded2 = Podcast14629_PlaylistManager.getPlaylist();
            if(loaded2 != null) {
				this.activity.playlist = loaded2;
				this.activity.playlist.setRepeatMode(repeatMode3);
				this.activity.playlist.setShuffleMode(playOrder1);
				syncServicePlaylist(this.activity, this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				if(syncService1 != 0) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.syncPlaylist();
				}

				this.activity.invalidateOptionsMenu();
			}
			// The spinner is hidden even when the manager handed back no playlist.
			this.activity.hideRefreshProgress();
		} else if("com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			;
		} else if("com.mivorio.dev510348.app502658.Podcast14629.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS");
			if(status != null) {
				// valueOf throws IllegalArgumentException for a status name the enum lacks.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch(playlistStatus) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}

	}

	// Hand the loaded playlist to the audio service, keeping its current track if it is the same playlist.
	private static void syncServicePlaylist(Podcast14629 activity, Playlist loaded) {
		AudioService audioService = activity.audioService;
		if(audioService != null && loaded != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if(currentPlaylist != null) {
				// When the service already holds this very object its index is already right, and
				// only the playback state is copied below.
				if(currentPlaylist != loaded) {
					// A different playlist is left alone: the service keeps playing its own and is
					// not given this one.
					if(!currentPlaylist.isSamePlaylist(loaded)) {
						return;
					}

					int currentIndex = currentPlaylist.getCurrentIndex();
					// The service's index is reused as is when it still points at the playing
					// item; otherwise the playing item is looked up in the new list by equality,
					// then by uri. Example: index -1 with the playing item's uri at position 5 of
					// the new list gives 5.
					if(currentIndex == -1 || !AudioItem.isSameTrack(currentPlaylist.getItem(currentIndex), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if(currentItem != null) {
							currentIndex = loaded.items.indexOf(currentItem);
							if(currentIndex == -1) {
								currentIndex = loaded.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}

					// An index of -1 or out of range leaves the new playlist's own current index
					// unchanged.
					if(loaded.isValidIndex(currentIndex)) {
						loaded.setCurrentIndex(currentIndex);
					}
				}

				loaded.setPlaybackState(activity.audioService.getState());
			}

			// Also reached when the service had no playlist yet, which then simply receives the
			// new one.
			activity.audioService.setPlaylist(loaded);
			activity.audioService.syncPlaylist();
		}

	}
}
