/*
 * When the cache service binds, stores it on the episode, points it at the episode's cache file,
 * and refreshes the current track's status, progress and menu. On disconnect, clears both the
 * bound flag and the reference.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4
        implements ServiceConnection {
    final Podcast14643_Episode episode;

    CacheServiceConnection4(Podcast14643_Episode paramPodcast14643_Episode) {
        this.episode = paramPodcast14643_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
        this.episode.cacheService = ((AudioCacheService) ((ServiceBinder) paramIBinder).getService());
        this.episode.cacheBound = true;
        if (this.episode.cacheService != null) {
            // The file is switched before any status or progress query, so those queries read this
            // episode's cache.
            this.episode.cacheService.switchTo("Podcast14643_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem localAudioItem = this.episode.playlist.getItem(this.episode.trackIndex);
                if (localAudioItem != null) {
                    this.episode.refreshStatus(localAudioItem.getUri());
                    if (this.episode.audioService != null) {
                        boolean bool = false;
                        // Cached progress is applied only when the player is not on this same
                        // playlist and track; otherwise progress is left alone here.
                        if ((this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) && (this.episode.audioService.getTrackIndex() == this.episode.trackIndex)) {
                            bool = true;
                        }
                        if (!bool) this.episode.updateProgressFor(localAudioItem.getUri());
                    } else {
                        this.episode.updateProgressFor(localAudioItem.getUri());
                    }
                }
                // Runs whenever a playlist exists, even if the item at trackIndex is null.
                this.episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName) {
        this.episode.cacheBound = false;
        this.episode.cacheService = null;
    }
}
