/*
 * Attaches a Podcast14649 screen to the audio cache service. On connect it stores the service and
 * selects this screen's cache file. It then turns on caching in the player if the player holds
 * this screen's playlist, gives the store to the list adapter, and refreshes the list. On
 * disconnect it clears the bound flag, the service field and the adapter's store.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
   final Podcast14649 podcast;

   CacheServiceConnection7(final Podcast14649 podcast) {
      this.podcast = podcast;
   }

   public final void onServiceConnected(final ComponentName name, final IBinder service) {
      this.podcast.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
      this.podcast.audioCacheBound = true;
      // The cache file is chosen before any lookup, so the refresh below reads this screen's
      // entries.
      this.podcast.audioCacheService.switchTo("Podcast14649_cache.dat");
      if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
         this.podcast.audioService.setCacheEnabled(true);
      }

      PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
      if (adapter != null) {
         adapter.setCacheStore(this.podcast.audioCacheService);
      }

      // The list refresh comes last, after the adapter already has the store.
      this.podcast.refreshList(this.podcast.getListView());
   }

   public final void onServiceDisconnected(final ComponentName name) {
      this.podcast.audioCacheBound = false;
      this.podcast.audioCacheService = null;
      PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
      if (adapter != null) {
         adapter.setCacheStore(null);
      }

   }
}
