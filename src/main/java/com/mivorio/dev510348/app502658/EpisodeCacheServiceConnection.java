/*
 * Connects an episode screen to the audio cache service and shows the current track's cached
 * state. It selects this screen's cache file, refreshes the status for the track at currentTrack,
 * and restores that track's saved progress unless the player already has this very track loaded.
 * On disconnect it clears the bound flag and the service field.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection implements ServiceConnection {
   final Podcast14648_Episode episode;

   EpisodeCacheServiceConnection(final Podcast14648_Episode episode) {
      this.episode = episode;
   }

   public final void onServiceConnected(final ComponentName name, final IBinder service) {
      this.episode.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
      this.episode.cacheBound = true;
      // The cast result is checked, so a null service leaves only the bound flag set.
      if (this.episode.cacheService != null) {
         this.episode.cacheService.switchTo("Podcast14648_cache.dat");
         if (this.episode.playlist != null) {
            AudioItem current = this.episode.playlist.getItem(this.episode.currentTrack);
            if (current != null) {
               this.episode.refreshStatus(current.getUri());
               if (this.episode.audioService != null) {
                  // The track counts as loaded only when the player holds this playlist and its
                  // index equals currentTrack. Otherwise the saved progress is restored, so the
                  // live position is not overwritten.
                  boolean activePlaylist = this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) && this.episode.audioService.getTrackIndex() == this.episode.currentTrack;
                  if (!activePlaylist) {
                     this.episode.restoreProgress(current.getUri());
                  }
               } else {
                  this.episode.restoreProgress(current.getUri());
               }
            }

            // Runs whenever a playlist exists, even when the item at currentTrack is null.
            this.episode.updateMenuItems();
         }
      }

   }

   public final void onServiceDisconnected(final ComponentName name) {
      this.episode.cacheBound = false;
      this.episode.cacheService = null;
   }
}
