package com.mivorio.dev510348.app502658;

/**
 * Replaces a passing status text (such as "deleted") with the track's state: the service's
 * playing or paused state wins over the cached item state, which is used only when the service
 * is idle or unbound. The menu entries follow.
 */
final class StatusResetTask2 implements Runnable {
	final Podcast14650_Episode$AudioCacheServiceReceiver receiver;

	StatusResetTask2(Podcast14650_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	public void run() {
		final Podcast14650_Episode episode = receiver.episode;
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			episode.setStatus(CacheState.PLAYING);
		} else if (episode.audioService != null && episode.audioService.isPaused()) {
			episode.setStatus(CacheState.PAUSED);
		} else {
			episode.refreshCacheState(episode.getCurrentFileUrl());
		}
		episode.updateMenuItems();
	}
}
