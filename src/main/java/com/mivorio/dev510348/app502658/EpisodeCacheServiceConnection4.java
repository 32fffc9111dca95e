/*
 * Wires an episode screen to the audio cache service once it is bound. It loads the episode's
 * cache file, refreshes the status of the shown track and, unless the player is on that track, its
 * stored progress, then redraws download items. On disconnect the bound flag and the service
 * reference are cleared.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection4 implements ServiceConnection {
	final Podcast14627_Episode episode;

	EpisodeCacheServiceConnection4(Podcast14627_Episode podcast14627_Episode) {
		this.episode = podcast14627_Episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.episode.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		// The bound flag is set even if getService returned null.
		this.episode.cacheServiceBound = true;
		if (this.episode.audioCacheService != null) {
			// Loaded before the item lookup below, so refreshStatus sees stored entries.
			this.episode.audioCacheService.switchTo("Podcast14627_cache.dat");
			if (this.episode.playlist != null) {
				AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
				if (item != null) {
					this.episode.refreshStatus(item.getUri());
					if (this.episode.audioService != null) {
						// Stored progress is loaded only when the player is not on this playlist
						// and track, so it does not overwrite the position of the track being
						// played.
						boolean isCurrent = this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())
								&& this.episode.audioService.getTrackIndex() == this.episode.trackIndex;
						if (!isCurrent) {
							this.episode.refreshProgress(item.getUri());
						}
					} else {
						this.episode.refreshProgress(item.getUri());
					}
				}
				// Runs even when trackIndex yields no item.
				this.episode.updateDownloadItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.episode.cacheServiceBound = false;
		this.episode.audioCacheService = null;
	}
}
