/*
 * Refreshes the episode screen's shown cache state and its menu items. A live player state,
 * PLAYING or PAUSED, wins; otherwise the state the cache service holds for the current uri is
 * shown.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeCacheStateSyncRunnable implements Runnable {
    final Podcast14628_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheStateSyncRunnable(Podcast14628_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // If neither service is bound no state is shown, but updateMenuItems still runs at the
        // end.
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.showState(CacheState.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.showState(CacheState.PAUSED);
            } else if (this.receiver.episode.audioCacheService != null) {
                this.receiver.episode.showState(this.receiver.episode.audioCacheService.getItemState(this.receiver.episode.getCurrentUri()));
            }
        } else if (this.receiver.episode.audioCacheService != null) {
            this.receiver.episode.showState(this.receiver.episode.audioCacheService.getItemState(this.receiver.episode.getCurrentUri()));
        }
        this.receiver.episode.updateMenuItems();
    }
}
