/*
 * Binds the episode screen to the cache service. On connect it stores the service and points it at
 * the same cache file the list screen uses. It then refreshes the status for the selected track
 * and restores saved progress unless the player is already on that track, then updates the
 * download menu items. On disconnect the flag and reference are cleared, so other code must check
 * audioCache for null.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection3 implements ServiceConnection {
    final Podcast14624_Episode episode;

    EpisodeCacheServiceConnection3(Podcast14624_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        episode.audioCache = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        episode.cacheServiceBound = true;
        if (episode.audioCache != null) {
            episode.audioCache.switchTo("Podcast14624_cache.dat");
            if (episode.playlist != null) {
                // A null item skips the status refresh and progress restore, but the menu items
                // are still updated.
                AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
                if (item != null) {
                    episode.refreshStatus(item.getUri());
                    if (episode.audioService != null) {
                        boolean is_active_track = false;
                        if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {
                            if (episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
                                is_active_track = true;
                            }
                        }
                        // Restore is skipped only when the player holds this playlist and is on
                        // this index, so the saved position does not override the player's own
                        // position.
                        boolean restoreToCurrentTrackCompleted = !is_active_track;
                        if (restoreToCurrentTrackCompleted) {
                            episode.restoreSavedProgress(item.getUri());
                        }
                    } else {
                        // With no player bound, saved progress is always restored.
                        episode.restoreSavedProgress(item.getUri());
                    }
                }
                episode.updateDownloadMenuItems();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        episode.cacheServiceBound = false;
        episode.audioCache = null;
    }
}
