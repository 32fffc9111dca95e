/*
 * Binds Podcast14623_Episode to the audio cache service and switches it to this podcast's cache
 * file. When a playlist exists, it applies the current track's cached state and refreshes the
 * download items. Saved progress is restored only when the audio service is not already on this
 * playlist at this track.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection14623 implements ServiceConnection {
	final Podcast14623_Episode episode;
	
	EpisodeCacheConnection14623(Podcast14623_Episode ep) {
		episode = ep;
	}
	
	public final void onServiceConnected(ComponentName className, IBinder service) {
		episode.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		// cacheBound becomes true even when the service is null; the calls below are then skipped.
		episode.cacheBound = true;
		if (episode.audioCacheService != null) {
			episode.audioCacheService.switchTo("Podcast14623_cache.dat");
			
			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.currentTrack);
				if (item != null) {
					episode.applyCacheState(item.getUri());
					boolean itemLoaded = false;
					if (episode.audioService != null) {
						// For example, a service on the same playlist at track 2 with currentTrack
						// 2 counts as loaded, so its live position is kept and the saved one is
						// not restored.
						boolean sameTrack = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && (episode.audioService.getTrackIndex() == episode.currentTrack);
						itemLoaded = sameTrack;
					}
					if (!itemLoaded) {
						episode.restoreSavedProgress(item.getUri());
					}
				}
				episode.updateDownloadItems();
			}
		}
	}
	
	public final void onServiceDisconnected(ComponentName arg0) {
		episode.cacheBound = false;
		episode.audioCacheService = null;
	}
}
