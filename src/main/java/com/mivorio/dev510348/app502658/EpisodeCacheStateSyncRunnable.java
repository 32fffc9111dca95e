package com.mivorio.dev510348.app502658;

/**
 * Sets the episode's cache state on the UI side.
 */
final class EpisodeCacheStateSyncRunnable implements Runnable {
    final Podcast14628_Episode.AudioCacheServiceReceiver receiver;

    EpisodeCacheStateSyncRunnable(Podcast14628_Episode.AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.receiver.episode.audioService != null) {
            // A playing or paused audio service overrides the stored cache state.
            if (this.receiver.episode.audioService.isPlaying()) {
                Podcast14628_Episode.applyCacheState(this.receiver.episode, CacheState.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                Podcast14628_Episode.applyCacheState(this.receiver.episode, CacheState.PAUSED);
            } else if (this.receiver.episode.cacheService != null) {
                // Otherwise the cache service's stored state for the current URI is used.
                Podcast14628_Episode.applyCacheState(this.receiver.episode, this.receiver.episode.cacheService.getItemState(this.receiver.episode.getCurrentUri()));
            }
        } else if (this.receiver.episode.cacheService != null) {
            Podcast14628_Episode.applyCacheState(this.receiver.episode, this.receiver.episode.cacheService.getItemState(this.receiver.episode.getCurrentUri()));
        }
        // Menu items are refreshed on every run, even with neither service bound.
        this.receiver.episode.updateMenuItems();
    }
}
