/*
 * Shows an episode's status as PLAYING or PAUSED when the audio service reports either state.
 * Otherwise it shows the cache service's state for the current URL. The menu is updated in every
 * case, and when neither source is available that update is the only effect.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeStateRunnable implements Runnable {
	final Podcast14622_Episode$AudioCacheServiceReceiver receiver;
	
	EpisodeStateRunnable(Podcast14622_Episode$AudioCacheServiceReceiver r) {
		receiver = r;
	}
	
	public final void run() {
		AudioService svc = receiver.episode.audioService;
		if (svc != null) {
			if (svc.isPlaying()) {
				receiver.episode.showStatus(CacheState.PLAYING);
			} else {
				if (svc.isPaused()) {
					receiver.episode.showStatus(CacheState.PAUSED);
				} else {
					if (receiver.episode.cacheService != null) {
						receiver.episode.showStatus(receiver.episode.cacheService.getItemState(receiver.episode.getCurrentUrl()));
					}
				}
			}
		} else {
			if (receiver.episode.cacheService != null) {
				receiver.episode.showStatus(receiver.episode.cacheService.getItemState(receiver.episode.getCurrentUrl()));
			}
		}
		receiver.episode.updateMenuItems();
	}
}
