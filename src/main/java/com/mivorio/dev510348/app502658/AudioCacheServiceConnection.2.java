package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
  final Podcast14591_Episode episode;

  AudioCacheServiceConnection(Podcast14591_Episode episode) {
    this.episode = episode;
  }

  /**
   * Each successful bind sets the bound flag, even if getService returned null.
   */
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    episode.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    episode.cacheBound = true;

    if (episode.cacheService != null) {
      // Selects this screen's cache file before any status or progress lookups.
      episode.cacheService.switchTo("Podcast14591_cache.dat");
      if (episode.playlist != null) {
        final AudioItem ai = episode.playlist.getItem(episode.currentTrack);
        if (ai != null) {
          episode.refreshStatus(ai.getUrl());

          // Stored progress is restored only when the service is not already on this track.
          // Otherwise the live position from the service is kept.
          if (episode.audioService == null ||
              !episode.playlist.isSameAs(episode.audioService.getPlaylist()) ||
              episode.audioService.getCurrentIndex() != episode.currentTrack) {
            episode.restoreProgress(ai.getUrl());
          }
        }

        episode.updateDownloadItems();
      }
    }
  }

  public final void onServiceDisconnected(ComponentName name) {
    episode.cacheBound = false;
    episode.cacheService = null;
  }
}
