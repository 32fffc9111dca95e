/*
 * Binds the episode screen to the audio cache service. On connect it stores the service and
 * switches it to this podcast's cache file, then refreshes status for the track at
 * currentTrackIndex. It restores that track's saved seek position unless the player is already on
 * it, then updates the menu. On disconnect the reference and the bound flag are cleared.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection5 implements ServiceConnection {
    final Podcast14628_Episode episode;

    EpisodeCacheServiceConnection5(Podcast14628_Episode episode) {
        this.episode = episode;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.episode.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.episode.cacheBoundFlag = true;
        if (this.episode.audioCacheService != null) {
            this.episode.audioCacheService.switchTo("Podcast14628_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.currentTrackIndex);
                if (item != null) {
                    this.episode.refreshStatus(item.getUri());
                    if (this.episode.audioService != null) {
                        boolean isCurrentTrack = false;
                        boolean ownPlaylist = this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
                        if (ownPlaylist && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex) {
                            isCurrentTrack = true;
                        }
                        // When the player is on this exact track, its live position is kept
                        // instead of being overwritten from the cache. With no player bound, the
                        // cached position is always restored.
                        if (!isCurrentTrack) {
                            this.episode.restoreSeekPosition(item.getUri());
                        }
                    } else {
                        this.episode.restoreSeekPosition(item.getUri());
                    }
                }
                // Menu items are updated whenever a playlist exists, even if the item at
                // currentTrackIndex is null.
                this.episode.updateMenuItems();
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.cacheBoundFlag = false;
        this.episode.audioCacheService = null;
    }
}
