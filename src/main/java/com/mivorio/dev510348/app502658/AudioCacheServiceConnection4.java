package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the cache service: selects this podcast's cache file, then shows
 * the track's cache state, its saved position (unless the track is the one in playback) and the
 * download menu entries.
 */
final class AudioCacheServiceConnection4 implements ServiceConnection {
	final Podcast14650_Episode episode;

	AudioCacheServiceConnection4(Podcast14650_Episode episode_) {
		episode = episode_;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		episode.cacheService = ((ServiceBinder<AudioCacheService>) service)
				.getService();
		episode.cacheServiceBound = true;

		if (episode.cacheService != null) {
			episode.cacheService.switchTo("Podcast14650_cache.dat");

			if (episode.playlist != null) {
				final AudioItem item = episode.playlist
						.getItem(episode.currentTrackIndex);
				if (item != null) {
					episode.refreshCacheState(item.getUri());
					// While our track is the one playing, the progress updater drives the bar.
					final boolean playbackStarted = episode.audioService != null
							&& episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
							&& episode.audioService.getTrackIndex() == episode.currentTrackIndex;
					if (!playbackStarted)
						episode.restoreProgress(item.getUri());
				}
				episode.updateMenuItems();
			}
		}
	}

	public void onServiceDisconnected(ComponentName arg0) {
		episode.cacheServiceBound = false;
		episode.cacheService = null;
	}
}
