/*
 * Binds the list screen to the cache service. It switches to this list's cache file, enables
 * caching in the player when the player holds this playlist, gives the adapter the store and
 * resyncs state. On disconnect it releases cache state and detaches the adapter's store.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection implements ServiceConnection {
  final Podcast14592 podcast;

  PodcastCacheServiceConnection(Podcast14592 podcast) {
    this.podcast = podcast;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder) {
    podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    podcast.audioCacheBound = true;

    // Selects this list's cache file before the adapter or syncServiceState reads any cache state.
    podcast.audioCacheService.switchTo("Podcast14592_cache.dat");

    // Caching is switched on in the player only for this list's own playlist, never for another
    // screen's.
    if (podcast.audioService != null) {
      if (podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
        podcast.audioService.setCacheEnabled(true);
      }
    }

    PlaylistAdapter pa = (PlaylistAdapter) podcast.getListAdapter();
    if (pa != null) {
      pa.setCacheStore(podcast.audioCacheService);
    }

    podcast.syncServiceState();
  }

  public final void onServiceDisconnected(ComponentName name) {
    podcast.audioCacheBound = false;
    podcast.releaseCacheState();
    PlaylistAdapter pa = (PlaylistAdapter) podcast.getListAdapter();
    if (pa != null) {
      pa.setCacheStore(null);
    }
  }
}
