/*
 * Sets the episode screen's status, taking live playback first and the cache entry second, then
 * refreshes the cache menu items. Playing wins over paused. The cache state for getCurrentUri is
 * used only when the service is neither playing nor paused, or is absent.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeStateSyncRunnable implements Runnable {
    EpisodeStateSyncRunnable(Podcast14626_Episode$AudioCacheServiceReceiver _receiver) {
        receiver = _receiver;
    }

    final Podcast14626_Episode$AudioCacheServiceReceiver receiver;

    @Override
    public void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatus(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatus(CacheState.PAUSED);
            } else if (receiver.episode.audioCacheService != null) {
                // Reached with a service that is neither playing nor paused. With no cache
                // service, the status is left unchanged.
                CacheState state = receiver.episode.audioCacheService.getItemState(receiver.episode.getCurrentUri());
                receiver.episode.setStatus(state);
            }
        } else if (receiver.episode.audioCacheService != null) {
            CacheState state = receiver.episode.audioCacheService.getItemState(receiver.episode.getCurrentUri());
            receiver.episode.setStatus(state);
        }
        // Runs on every path, including when both services are null.
        receiver.episode.updateCacheMenuItems();
    }
}
