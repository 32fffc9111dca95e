/*
 * On connect it stores the cache service, marks it bound and switches it to this screen's cache
 * file. It then refreshes the status of the current track and restores its saved position, unless
 * the audio service is already on that track of the same playlist. The download menu is refreshed
 * afterwards. On disconnect the flag and the reference are cleared.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection7 implements ServiceConnection {

   // Fields
   final Podcast14630_Episode episode;

   EpisodeCacheServiceConnection7(Podcast14630_Episode episode) {
      // Initialize
      this.episode = episode;
   }

   // Methods
   @Override 
   public final void onServiceConnected(ComponentName className, IBinder service) {
      // Update
      episode.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
      // cacheBound is set even when getService returned null.
      episode.cacheBound = true;
      if (episode.cacheService != null) {
         // Switch cache
         episode.cacheService.switchTo("Podcast14630_cache.dat");
         // Check playlist
         if (episode.playlist != null) {
            // Get current
            AudioItem current = episode.playlist.getItem(episode.currentTrack);
            if (current != null) {
               // Update status
               episode.refreshStatus(current.getUri());
               // Check for service
               boolean isCurrent = false;
               // The restore is skipped only when the player holds this playlist at currentTrack;
               // a null audio service always leads to a restore.
               if (episode.audioService != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {
                  if (episode.audioService.getTrackIndex() == episode.currentTrack) {
                     isCurrent = true;
                  }
               }
               // Check updater
               if (!isCurrent) {
                  // Restore position
                  episode.restoreSavedPosition(current.getUri());
               }
            }
            // Refresh menu
            episode.updateDownloadMenu();
         }
      }
   }

   @Override 
   public final void onServiceDisconnected(ComponentName className) {
      // Clear
      episode.cacheBound = false;
      episode.cacheService = null;
   }
}
