/*
 * Applies the playlist manager service's results to the podcast list screen. When a loaded or
 * expanded playlist is waiting in Podcast14624_PlaylistManager, it becomes the screen's playlist
 * with repeat off and the screen's shuffle mode. The list is then rebuilt and the options menu
 * invalidated. A failed load falls back to expanding from resources, and the end of an expansion,
 * through PLAYLIST_EXPANDED or ERROR_EXPANDING, hides the refresh spinner.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14624$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast14624 activity;
	
	public Podcast14624$PlaylistManagerReceiver(final Podcast14624 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev510348.app502658.Podcast14624.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean shouldSync = false;
			// shouldSync is decided before the playlist is replaced. It is true when the service
			// has no playlist yet or holds the one the screen showed until now, so the later
			// setPlaylist call does not replace a different playlist the service holds.
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				shouldSync = true;
			}
			final RepeatMode requestedRepeatMode = RepeatMode.OFF;
			final ShuffleMode requestedShuffleMode = activity.getPlayOrder();
			final Playlist pendingPlaylist = Podcast14624_PlaylistManager.getPlaylist();
			if (pendingPlaylist != null) {
				activity.playlist = pendingPlaylist;
				activity.playlist.setRepeatMode(requestedRepeatMode);
				activity.playlist.setShuffleMode(requestedShuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// Only the LOADED path saves; the expand request already asks the manager to save
				// after expanding (SAVE_AFTER_EXPANDING).
				activity.savePlaylist();
				if (shouldSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev510348.app502658.Podcast14624.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.mivorio.dev510348.app502658.Podcast14624.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean shouldSync = false;
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				shouldSync = true;
			}
			final RepeatMode requestedRepeatMode = RepeatMode.OFF;
			final ShuffleMode requestedShuffleMode = activity.getPlayOrder();
			final Playlist pendingPlaylist = Podcast14624_PlaylistManager.getPlaylist();
			if (pendingPlaylist != null) {
				activity.playlist = pendingPlaylist;
				activity.playlist.setRepeatMode(requestedRepeatMode);
				activity.playlist.setShuffleMode(requestedShuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (shouldSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.invalidateOptionsMenu();
			}
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev510348.app502658.Podcast14624.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws IllegalArgumentException for a STATUS string that names no
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
