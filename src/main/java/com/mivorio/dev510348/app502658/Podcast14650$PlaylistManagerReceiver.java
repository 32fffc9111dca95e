/*
 * Applies the playlist manager service's results to the activity. When a saved playlist is loaded
 * or a fresh one is expanded, the manager's static current playlist replaces the activity's
 * playlist, gets repeat off and the activity's shuffle order, and is handed to the audio service
 * and the list adapter, after which the options menu is rebuilt. A loaded playlist is also saved
 * back. A NOT_LOADED result falls back to expandPlaylist, whose completion arrives here as
 * PLAYLIST_EXPANDED, and an expansion error clears the refresh spinner.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14650$PlaylistManagerReceiver extends BroadcastReceiver
{
	public Podcast14650$PlaylistManagerReceiver(Podcast14650 activity)
	{
		super();
		this.activity = activity;
	}

	final Podcast14650 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Podcast14650 activity = this.activity;
		String action = intent.getAction();
		if ("com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the old one: true if the service has no playlist or holds that same playlist,
			// false if the service is unbound or busy with another playlist.
			boolean shouldResume = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService
									.getPlaylist().isSamePlaylist(
											activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlaybackOrder();
			// The manager hands its result over through a static field rather than in the
			// broadcast; a null result leaves the current playlist, list and menu untouched.
			Playlist builtPlaylist = Podcast14650_PlaylistManager
					.getCurrentPlaylist();
			if (builtPlaylist != null)
			{
				activity.playlist = builtPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				// Hand the loaded playlist to the audio service.
				activity.updateServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity
						.getListView());
				// Save the updated playlist.
				activity.savePlaylist();
				// When shouldResume holds, the service is given the new playlist object and
				// resynced explicitly, in addition to what updateServicePlaylist did.
				if (shouldResume)
				{
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				// onPrepareOptionsMenu decides whether "go to current track" is visible from the
				// playlist, so the menu is rebuilt after the playlist changes.
				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action))
		{
			// No usable saved playlist exists, so a fresh expansion is requested; its result comes
			// back to this receiver as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action))
		{
			boolean shouldResume = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService
									.getPlaylist().isSamePlaylist(
											activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getPlaybackOrder();
			Playlist builtPlaylist = Podcast14650_PlaylistManager
					.getCurrentPlaylist();
			if (builtPlaylist != null)
			{
				activity.playlist = builtPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				// Hand the expanded playlist to the audio service.
				activity.updateServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity
						.getListView());
				// Unlike the loaded case, no save is started here, because expandPlaylist already
				// asks the manager to save after expanding.
				if (shouldResume)
				{
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.invalidateOptionsMenu();
			}
			// The spinner is cleared even when the manager supplied no playlist.
			activity.hideRefreshIndicator();
		} else if ("com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action))
		{
			// Nothing to do once the playlist has been saved.
		} else if ("com.mivorio.dev510348.app502658.Podcast14650.PlaylistManager.broadcast.ERROR"
				.equals(action))
		{
			// Don't leave the indeterminate progress on the menu if
			// expanding failed.
			String errorString = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS");
			if (errorString != null)
			{
				// valueOf throws IllegalArgumentException if the STATUS extra is not the name of a
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(errorString);
				switch (status)
				{
				// Only expansion failures change the UI; every other error status is ignored.
				case ERROR_EXPANDING:
					activity.hideRefreshIndicator();
					break;
				default:
					break;
				}
			}
		}
	}
}
