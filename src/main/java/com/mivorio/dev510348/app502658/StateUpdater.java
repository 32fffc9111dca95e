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
		final AudioService service = receiver.activity.audioService;
		if (service != null) {
			// Determine state from audio service
			if (service.isPlaying())
				receiver.activity.setStatusState(CacheState.PLAYING);
			else if (service.isPaused())
				receiver.activity.setStatusState(CacheState.PAUSED);
			else {
				// Get from cache service
				if (receiver.activity.audioCache != null) {
					receiver.activity.setStatusState(receiver.activity.audioCache
							.getItemState(receiver.activity.getCurrentFileUri()));
				}
			}
		} else {
			// Get from cache service
			if (receiver.activity.audioCache != null) {
				receiver.activity.setStatusState(receiver.activity.audioCache
						.getItemState(receiver.activity.getCurrentFileUri()));
			}
		}
		// Menu items are refreshed even when no state could be set.
		receiver.activity.updateDownloadMenuItems();
	}
};
