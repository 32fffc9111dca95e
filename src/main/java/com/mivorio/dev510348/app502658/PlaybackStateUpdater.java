/*
 * Chooses the status shown for the episode. The audio service's playing or paused state wins;
 * otherwise the cache service's state for the current file is used. The menu is then refreshed.
 */
package com.mivorio.dev510348.app502658;

final class PlaybackStateUpdater implements Runnable {
    final Podcast14643_Episode$AudioCacheServiceReceiver receiver;

    PlaybackStateUpdater(Podcast14643_Episode$AudioCacheServiceReceiver paramAudioCacheServiceReceiver) {
        this.receiver = paramAudioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        if (this.receiver.episode.audioService != null) {
            // If the audio service is bound but neither playing nor paused and no cache service is
            // bound, no status is shown.
            if (this.receiver.episode.audioService.isPlaying()) this.receiver.episode.showStatus( CacheState.PLAYING);
            else if (this.receiver.episode.audioService.isPaused())
                this.receiver.episode.showStatus( CacheState.PAUSED);
            else if (this.receiver.episode.cacheService != null)
                this.receiver.episode.showStatus( this.receiver.episode.cacheService.getItemState(this.receiver.episode.getCurrentFile()));
        } else if (this.receiver.episode.cacheService != null)
            this.receiver.episode.showStatus( this.receiver.episode.cacheService.getItemState(this.receiver.episode.getCurrentFile()));
        // Runs even when neither service is bound.
        this.receiver.episode.updateMenuItems();
    }
}
