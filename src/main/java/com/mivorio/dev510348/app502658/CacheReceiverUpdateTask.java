/*
 * Refreshes an episode screen's status from the player service when it is playing or paused,
 * otherwise from the cache's stored state for the current URL, then refreshes the download menu
 * items.
 */
package com.mivorio.dev510348.app502658;

final class CacheReceiverUpdateTask implements Runnable {

    final Podcast14624_Episode$AudioCacheServiceReceiver receiver;

    CacheReceiverUpdateTask(Podcast14624_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                Podcast14624_Episode.updateStatus(receiver.episode, CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                Podcast14624_Episode.updateStatus(receiver.episode, CacheState.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                // Only an idle player falls through to the cache record; playing and paused take
                // priority.
                Podcast14624_Episode.updateStatus(receiver.episode, receiver.episode.audioCache.getItemState(receiver.episode.getCurrentUrl()));
            }
        } else if (receiver.episode.audioCache != null) {
            Podcast14624_Episode.updateStatus(receiver.episode, receiver.episode.audioCache.getItemState(receiver.episode.getCurrentUrl()));
        }

        // Runs even when neither service is bound.
        receiver.episode.updateDownloadMenuItems();
    }

}
