package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
   final Podcast14649 podcast;

   CacheServiceConnection(final Podcast14649 podcast) {
      this.podcast = podcast;
   }

   /**
    * Switches the service to this screen's cache file. Turns on auto-play when the player holds
    * this playlist, and hands the service to the list adapter.
    */
   public final void onServiceConnected(final ComponentName name, final IBinder service) {
      this.podcast.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
      this.podcast.audioCacheBound = true;
      this.podcast.audioCacheService.switchTo("Podcast14649_cache.dat");
      Podcast14649.getPlaybackMode();
      if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.contains(this.podcast.audioService.getPlaylist())) {
         this.podcast.audioService.setAutoPlay(true);
      }

      PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
      if (adapter != null) {
         adapter.setCacheService(this.podcast.audioCacheService);
      }

      Podcast14649.updateControls(this.podcast);
   }

   /**
    * On disconnect the cache state is reset and the adapter's cache store is dropped.
    */
   public final void onServiceDisconnected(final ComponentName name) {
      this.podcast.audioCacheBound = false;
      Podcast14649.resetCacheState(this.podcast);
      Podcast14649.getPlaybackMode();
      PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
      if (adapter != null) {
         adapter.setCacheStore((CacheStore)null);
      }

   }
}
