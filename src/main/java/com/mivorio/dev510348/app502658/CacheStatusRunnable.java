/*
 * Sets an episode screen's status from live playback first, falling back to the cache entry for
 * the current file. Playing takes precedence over paused. The cache state is used only when the
 * player is neither playing nor paused, or is not bound. With no services bound, no status is set.
 */
package com.mivorio.dev510348.app502658;

final class CacheStatusRunnable implements Runnable {
   final Podcast14648_Episode$AudioCacheServiceReceiver receiver;

   CacheStatusRunnable(final Podcast14648_Episode$AudioCacheServiceReceiver receiver) {
      this.receiver = receiver;
   }

   public final void run() {
      if (this.receiver.episode.audioService != null) {
         if (this.receiver.episode.audioService.isPlaying()) {
            this.receiver.episode.updateStatus(CacheState.PLAYING);
         } else if (this.receiver.episode.audioService.isPaused()) {
            this.receiver.episode.updateStatus(CacheState.PAUSED);
         } else if (this.receiver.episode.cacheService != null) {
            this.receiver.episode.updateStatus(this.receiver.episode.cacheService.getItemState(this.receiver.episode.getCurrentFileUrl()));
         }
      } else if (this.receiver.episode.cacheService != null) {
         this.receiver.episode.updateStatus(this.receiver.episode.cacheService.getItemState(this.receiver.episode.getCurrentFileUrl()));
      }

      // The menu is refreshed on every run, even when no status was set.
      this.receiver.episode.updateMenuItems();
   }
}
