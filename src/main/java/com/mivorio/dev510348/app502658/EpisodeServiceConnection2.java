/*
 * Connects an episode screen to the playback service. With its own playlist, the screen hands that
 * playlist to the player when the player is empty or idle on another one, adopts the player's copy
 * when both are the same, and restarts progress updates if this track is paused. Without a
 * playlist, it takes over the player's playlist and shows its current track when the mode and
 * owner match this class.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection2 implements ServiceConnection {
	final Podcast14627_Episode episode;

	EpisodeServiceConnection2(Podcast14627_Episode podcast14627_Episode) {
		this.episode = podcast14627_Episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
		if (this.episode.audioService != null) {
			this.episode.audioServiceBound = true;
			this.episode.updateSeekBar();
			if (this.episode.playlist != null) {
				Playlist current = this.episode.audioService.getPlaylist();
				// A missing or empty player playlist is replaced with this episode's playlist and
				// synced.
				if (current == null || current.size() == 0) {
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.syncPlaylist();
				} else if (this.episode.playlist.isSamePlaylist(current)) {
					// Adopting the player's object keeps the screen and the player on a single
					// playlist instance.
					this.episode.playlist = current;
				} else if (!(current.getState() == PlaybackState.Preparing || current.getState() == PlaybackState.Playing || current.getState() == PlaybackState.Paused)) {
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.syncPlaylist();
				}
				this.episode.invalidateOptionsMenu();
				// Progress updates restart only when the paused item is this episode's track,
				// checked both by index and by isSameTrack.
				if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && this.episode.audioService.state == PlaybackState.Paused) {
					AudioItem item = this.episode.playlist.getCurrentItem();
					if (!(item == null || !AudioItem.isSameTrack(item, this.episode.audioService.getCurrentItem()))) {
						this.episode.startRepeatingTask();
						return;
					}
					return;
				}
				return;
			}
			Playlist current = this.episode.audioService.getPlaylist();
			if (current != null && current.size() > 0 && this.episode.audioService.getMode() == 2) {
				String className = this.episode.getClass().getName();
				// The owner is matched either by exact class name or by this class name containing
				// getOwnerName.
				if (className.equals(current.getOwnerClassName()) || className.contains(current.getOwnerName())) {
					this.episode.playlist = current;
					this.episode.showTrack(this.episode.playlist.getCurrentIndex());
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.episode.audioServiceBound = false;
		this.episode.audioService = null;
	}
}
