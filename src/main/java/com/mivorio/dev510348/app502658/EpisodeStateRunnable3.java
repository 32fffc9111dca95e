/*
 * Picks the episode status from the player first: PLAYING or PAUSED when the audio service reports
 * either, otherwise the cache service's state for the current file URI. With neither service bound
 * no status is shown. The download menu is refreshed in every case.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeStateRunnable3 implements Runnable {

   // Fields
   final Podcast14630_Episode.AudioCacheServiceReceiver receiver;

   EpisodeStateRunnable3(Podcast14630_Episode.AudioCacheServiceReceiver receiver) {
      // Initialize
      this.receiver = receiver;
   }

   // Methods
   @Override
   public final void run() {
    // Check state
      if (receiver.episode.audioService != null) {
         if (receiver.episode.audioService.isPlaying()) {
            receiver.episode.showStatus( CacheState.PLAYING);
         } else if (receiver.episode.audioService.isPaused()) {
            receiver.episode.showStatus( CacheState.PAUSED);
         } else {
            // When the player is bound but neither playing nor paused, the cache's stored state
            // decides the status.
            if (receiver.episode.cacheService != null) {
               // Set state
               receiver.episode.showStatus( receiver.episode.cacheService.getItemState
                     (receiver.episode.getCurrentFileUri()));
            }
         }
      } else {
         if (receiver.episode.cacheService != null) {
            // Set state
            receiver.episode.showStatus( receiver.episode.cacheService.getItemState
                  (receiver.episode.getCurrentFileUri()));
         }
      }
      // Update menu
      receiver.episode.updateDownloadMenu();
   }
}
