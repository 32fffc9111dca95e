package com.mivorio.dev510348.app502658;

/**
 * After "deleted" has shown a while, Podcast14625_Episode's status goes back to the track's state,
 * as CacheReceiverUpdateTask does for Podcast14624_Episode.
 */
final class ClearStatusTask14625 implements Runnable {
    final Podcast14625_Episode$AudioCacheServiceReceiver receiver;

    ClearStatusTask14625(Podcast14625_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Podcast14625_Episode episode = receiver.episode;
        if (episode.audioService != null && episode.audioService.isPlaying()) {
            episode.setStatus(CacheState.PLAYING);
        } else if (episode.audioService != null && episode.audioService.isPaused()) {
            episode.setStatus(CacheState.PAUSED);
        } else if (episode.audioCacheService != null) {
            episode.setStatus(episode.audioCacheService.getItemState(episode.getCurrentUrl()));
        }
        episode.updateMenuItems();
    }
}
