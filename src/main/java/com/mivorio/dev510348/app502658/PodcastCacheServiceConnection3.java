package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for the playlist screen.
 */
final class PodcastCacheServiceConnection3 implements ServiceConnection {
    final Podcast14629 podcast;

    PodcastCacheServiceConnection3(Podcast14629 podcast) {
        this.podcast = podcast;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.podcast.cacheServiceBound = true;
        // Selects this podcast's cache file before the adapter reads from the service.
        this.podcast.cacheService.switchTo("Podcast14629_cache.dat");
        Podcast14629.currentPlaybackOrder();
        // Caching is enabled only when the audio service is playing this playlist.
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.belongsTo(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setCacheEnabled(true);
        }
        PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (listAdapter != null) {
            // The adapter gets the store, so rows can show cache state.
            listAdapter.setCacheStore(this.podcast.cacheService);
        }
        Podcast14629.refreshPlaybackViews(this.podcast);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.cacheServiceBound = false;
        Podcast14629.releaseCacheService(this.podcast);
        Podcast14629.currentPlaybackOrder();
        PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (listAdapter != null) {
            // After a disconnect the adapter gets a null store, so rows stop reading cache state.
            listAdapter.setCacheStore((CacheStore) null);
        }
    }
}
