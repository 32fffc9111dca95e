/*
 * Sets an episode screen's status from the services it holds, then redraws its download items.
 * Which status is set depends on which of the audio and cache services are bound.
 */
package com.mivorio.dev510348.app502658;

final class AudioCacheReceiverUpdate implements Runnable {
	/**
	 * Holds the episode whose services and status are read and written on each run.
	 */
	final Podcast14627_Episode$AudioCacheServiceReceiver receiver;

	AudioCacheReceiverUpdate(Podcast14627_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
		this.receiver = audioCacheServiceReceiver;
	}

	@Override
	public final void run() {
		// Live player state wins over the stored cache state: playing first, then paused, then the
		// cache entry for getCurrentUrl().
		if (this.receiver.episode.audioService != null) {
			if (this.receiver.episode.audioService.isPlaying()) {
				this.receiver.episode.setStatus(CacheState.PLAYING);
			} else if (this.receiver.episode.audioService.isPaused()) {
				this.receiver.episode.setStatus(CacheState.PAUSED);
			} else if (this.receiver.episode.audioCacheService != null) {
				this.receiver.episode.setStatus(this.receiver.episode.audioCacheService.getItemState(this.receiver.episode.getCurrentUrl()));
			}
		} else if (this.receiver.episode.audioCacheService != null) {
			this.receiver.episode.setStatus(this.receiver.episode.audioCacheService.getItemState(this.receiver.episode.getCurrentUrl()));
		}
		// Runs even when neither service is bound and no status was set, so download items are
		// redrawn on every run.
		this.receiver.episode.updateDownloadItems();
	}
}
