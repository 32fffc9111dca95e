/*
 * On connect it stores the cache service, marks it connected and switches it to this podcast's
 * cache file. It enables caching in the audio service when that service holds the same playlist,
 * then hands the cache to the list adapter. On disconnect it clears the flag, stops the playlist
 * listener and detaches the cache from the adapter.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection4 implements ServiceConnection {
   // Fields
   final Podcast14643 podcast;
   
   PodcastCacheServiceConnection4(Podcast14643 podcast) {
      this.podcast = podcast;
   }

   public final void onServiceConnected(ComponentName className,
         IBinder binder) {
      // Initialize
      podcast.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      podcast.cacheServiceConnected = true;
      // Switch cache
      podcast.audioCacheService.switchTo("Podcast14643_cache.dat");
      // Reset play modes
      Podcast14643.defaultRepeatMode();
      // Check service
      if (podcast.audioService != null && podcast.playlist != null) {
         // Caching is enabled only when the player holds this podcast's playlist; a different
         // playlist is left as it is.
         if (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCacheEnabled(true);
         }
      }
      // Check adapter
      PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
      if (adapter != null) {
         adapter.setCacheStore(podcast.audioCacheService);
      }
      // Update 
   }

   public final void onServiceDisconnected(ComponentName className) {
      podcast.cacheServiceConnected = false;
      // Stop cache sync
      Podcast14643.clearPlaylistListener(podcast);
      // Reset play modes
      Podcast14643.defaultRepeatMode();
      // Remove listener
      PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
      if (adapter != null) {
         // The adapter gets null so that it no longer reads from the disconnected service.
         adapter.setCacheStore(null);
      }
   }
}
