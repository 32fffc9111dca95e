/*
 * Receives the cache service binding for Podcast14625_Episode: on connect it stores the service
 * and the bound flag, points the service at the screen's cache file and, when a playlist exists,
 * refreshes the current track's cache status, its saved position and the menu; on disconnect it
 * clears both fields.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Podcast14625_Episode to the cache service, then shows the track's download state and
 * saved position, as EpisodeCacheServiceConnection3 does for Podcast14624_Episode.
 */
final class CacheConnection implements ServiceConnection {
    final Podcast14625_Episode episode;

    CacheConnection(Podcast14625_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        episode.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        episode.cacheBound = true;
        // cacheBound is already true here even when getService gave null; only the cache work
        // below is skipped.
        if (episode.audioCacheService != null) {
            episode.audioCacheService.switchTo("Podcast14625_cache.dat");
            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
                if (item != null) {
                    episode.updateCacheStatus(item.getUri());
                    // The saved position shows unless the player is on this very track.
                    boolean activeTrack = episode.audioService != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                            && episode.audioService.getTrackIndex() == episode.currentTrackIndex;
                    if (!activeTrack) {
                        episode.updateSavedPosition(item.getUri());
                    }
                }
                // Runs even when the current index has no item, so the menu is still refreshed
                // once the service is set.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        episode.cacheBound = false;
        episode.audioCacheService = null;
    }
}
