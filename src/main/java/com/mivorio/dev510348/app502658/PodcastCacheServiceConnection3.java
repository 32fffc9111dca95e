/*
 * Binds the podcast list screen to the audio cache service. On connect it switches the service to
 * this podcast's cache file, turns on caching in a player that holds this screen's playlist, gives
 * the service to the list adapter and refreshes the list. On disconnect the adapter's cache store
 * is set to null.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection3 implements ServiceConnection {
    final Podcast14629 podcast;

    PodcastCacheServiceConnection3(Podcast14629 podcast) {
        this.podcast = podcast;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.podcast.audioCacheBound = true;
        this.podcast.audioCacheService.switchTo("Podcast14629_cache.dat");
        // Caching is enabled only when the player is bound and holds the same playlist as this
        // screen.
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setCacheEnabled(true);
        }
        PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheStore(this.podcast.audioCacheService);
        }
        this.podcast.updateListAdapter(this.podcast.getListView());
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.audioCacheBound = false;
        PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheStore(null);
        }
    }
}
