package com.mivorio.dev510348.app502658;

/**
 * Takes the episode's cache state from the audio service when it is playing or paused, and
 * otherwise from the cache service's stored state.
 */
final class EpisodeStateSyncRunnable implements Runnable {
    EpisodeStateSyncRunnable(Podcast14626_Episode.AudioCacheServiceReceiver _receiver) {
        receiver = _receiver;
    }

    final Podcast14626_Episode.AudioCacheServiceReceiver receiver;

    @Override
    public void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                Podcast14626_Episode.setCacheState(receiver.episode, CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                Podcast14626_Episode.setCacheState(receiver.episode, CacheState.PAUSED);
            } else if (receiver.episode.audioCacheService != null) {
                CacheState state = receiver.episode.audioCacheService.getState(receiver.episode.getTrackKey());
                Podcast14626_Episode.setCacheState(receiver.episode, state);
            }
        } else if (receiver.episode.audioCacheService != null) {
            CacheState state = receiver.episode.audioCacheService.getState(receiver.episode.getTrackKey());
            Podcast14626_Episode.setCacheState(receiver.episode, state);
        }
        // Status is refreshed even when neither service is bound.
        receiver.episode.updateStatus();
    }
}
