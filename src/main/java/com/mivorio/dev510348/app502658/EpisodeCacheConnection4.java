/*
 * Binds the audio cache service to the episode screen. On connect it switches the service to this
 * screen's cache file. If a playlist is set, it then refreshes the current item's status, its
 * saved progress and the download menu. Saved progress is applied only when the audio service is
 * not playing this track from the same playlist, so live position updates are not overwritten.
 * Disconnect clears the reference.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection4 implements ServiceConnection {
	final Podcast14649_Episode episode;

	EpisodeCacheConnection4(Podcast14649_Episode episode_) {
		episode = episode_;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		episode.audioCache = ((ServiceBinder<AudioCacheService>) service)
				.getService();
		episode.cacheBound = true;

		if (episode.audioCache != null) {
			episode.audioCache
					.switchTo("Podcast14649_cache.dat");

			// Set up the controls
			if (episode.playlist != null) {
				final AudioItem item = episode.playlist
						.getItem(episode.trackIndex);
				if (item != null) {
					episode.updateStatusFor(item.getUri());
					// Only update the progress if our track is not the one in playback
					if (episode.audioService != null) {
						final boolean playbackSwitched = (episode.playlist
								.isSamePlaylist(episode.audioService.getPlaylist()));
						final boolean playbackStarted = playbackSwitched
								&& (episode.audioService.getTrackIndex() == episode.trackIndex);

						if (!playbackStarted)
							episode.updateProgressFor(item.getUri());
					} else
						episode.updateProgressFor(item.getUri());
				}
				episode.updateDownloadMenuItems();
			}
		}
	}

	public void onServiceDisconnected(ComponentName arg0) {
		episode.cacheBound = false;
		episode.audioCache = null;
	}
}
