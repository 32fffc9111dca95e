package com.mivorio.dev510348.app502658;

/**
 * Task that updates the status state and the download menu items.
 */
final class StateUpdater implements Runnable {
	final Podcast14649_Episode$AudioCacheServiceReceiver receiver;

	StateUpdater(Podcast14649_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	/**
	 * The audio service's playing or paused state wins over the cached item state. The cache is
	 * asked only when the service is idle or unbound.
	 */
	public void run() {
		final AudioService service = receiver.episode.audioService;
		if (service != null) {
			// Determine state from audio service
			if (service.isPlaying())
				receiver.episode.setStatusState(CacheState.PLAYING);
			else if (service.isPaused())
				receiver.episode.setStatusState(CacheState.PAUSED);
			else {
				// Get from cache service
				if (receiver.episode.audioCache != null) {
					receiver.episode.setStatusState(receiver.episode.audioCache
							.getItemState(receiver.episode.getCurrentFileUri()));
				}
			}
		} else {
			// Get from cache service
			if (receiver.episode.audioCache != null) {
				receiver.episode.setStatusState(receiver.episode.audioCache
						.getItemState(receiver.episode.getCurrentFileUri()));
			}
		}
		// Menu items are refreshed even when no state could be set.
		receiver.episode.updateDownloadMenuItems();
	}
};
