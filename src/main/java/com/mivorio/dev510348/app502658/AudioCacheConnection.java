package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection implements ServiceConnection {
  final Podcast14591 podcast;

  AudioCacheConnection(Podcast14591 podcast) {
    this.podcast = podcast;
  }

  /**
   * Selects this list's cache file (its LOADED broadcast starts a CacheLoadTask) and lets the
   * rows read the cache states.
   */
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    podcast.audioCacheBound = true;
    podcast.audioCacheService.switchTo("Podcast14591_cache.dat");

    PlaylistAdapter pa = (PlaylistAdapter) podcast.getListAdapter();
    if (pa != null) {
      pa.setCacheStore(podcast.audioCacheService);
    }
  }

  /**
   * The rows stop reading cache states.
   */
  public final void onServiceDisconnected(ComponentName name) {
    podcast.audioCacheBound = false;
    podcast.audioCacheService = null;
    PlaylistAdapter pa = (PlaylistAdapter) podcast.getListAdapter();
    if (pa != null) {
      pa.setCacheStore(null);
    }
  }
}
