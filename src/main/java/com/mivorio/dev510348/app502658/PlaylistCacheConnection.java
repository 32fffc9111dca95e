/*
 * Binds the cache service into the podcast list screen: stores it, switches it to this screen's
 * cache file, enables caching on the player if it holds this playlist, hands the cache to the list
 * adapter, and redraws the list. Disconnect clears the fields and detaches the adapter by passing
 * null.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheConnection
        implements ServiceConnection {
    final Podcast14644 podcast;

    PlaylistCacheConnection(Podcast14644 paramPodcast14644) {
        this.podcast = paramPodcast14644;
    }

    @Override
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
        this.podcast.audioCacheService = ((AudioCacheService) ((ServiceBinder) paramIBinder).getService());
        this.podcast.audioCacheBound = true;
        this.podcast.audioCacheService.switchTo("Podcast14644_cache.dat");
        // Caching is enabled only when the player holds this screen's own playlist.
        if ((this.podcast.audioService != null) && (this.podcast.playlist != null) && (this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())))
            this.podcast.audioService.setCacheEnabled(true);
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        // The adapter may not exist yet, so this step is skipped when it is null.
        if (localPlaylistAdapter != null) localPlaylistAdapter.setCacheStore(this.podcast.audioCacheService);
        this.podcast.updateListView(this.podcast.getListView());
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName) {
        this.podcast.audioCacheBound = false;
        this.podcast.audioCacheService = null;
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (localPlaylistAdapter != null) localPlaylistAdapter.setCacheStore(null);
    }
}
