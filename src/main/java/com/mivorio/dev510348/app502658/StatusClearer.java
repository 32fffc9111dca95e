/*
 * Resets the episode screen's status from live state. Playing or paused comes from the player, any
 * other case from the cache record of the current file, and the menu is refreshed afterwards.
 */
package com.mivorio.dev510348.app502658;

final class StatusClearer implements Runnable {
  final Podcast14591_Episode$AudioCacheServiceReceiver receiver;

  StatusClearer(Podcast14591_Episode$AudioCacheServiceReceiver receiver) {
    this.receiver = receiver;
  }

  public final void run() {
    // With the player stopped or absent, status falls back to the cache item state; with neither
    // service bound only the menu refreshes.
    if (receiver.episode.audioService != null) {
      if (receiver.episode.audioService.isPlaying()) {
        receiver.episode.setStatus(CacheState.PLAYING);
      }
      else if (receiver.episode.audioService.isPaused()) {
        receiver.episode.setStatus(CacheState.PAUSED);
      }
      else {
        if (receiver.episode.audioCacheService != null) {
          receiver.episode.setStatus(receiver.episode.audioCacheService.getItemState(receiver.episode.getCurrentFileName()));
        }
      }
    }
    else if (receiver.episode.audioCacheService != null) {
      receiver.episode.setStatus(receiver.episode.audioCacheService.getItemState(receiver.episode.getCurrentFileName()));
    }

    receiver.episode.refreshOptionsMenu();
  }
}
