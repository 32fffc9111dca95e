/*
 * Refreshes the Podcast14592 episode's status, reached through the receiver that owns it, then
 * always updates the download menu items.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeStateUpdater2 implements Runnable {
        final Podcast14592_Episode$AudioCacheServiceReceiver receiver;

        EpisodeStateUpdater2(Podcast14592_Episode$AudioCacheServiceReceiver receiver) {
            this.receiver = receiver;
        }

        @Override
        public final void run() {
        	// Player state takes precedence over the cache's; it is used without checking which
        	// track the player holds, and the cache state applies when the player is idle or
        	// absent.
        	if (receiver.episode.mService != null) {
				if (receiver.episode.mService.isPlaying()) {
					receiver.episode.updateStatus(CacheState.PLAYING);
				} else if (receiver.episode.mService.isPaused()) {
					receiver.episode.updateStatus(CacheState.PAUSED);
				} else if (receiver.episode.mCacheService != null) {
					receiver.episode.updateStatus(receiver.episode.mCacheService.getItemState(receiver.episode.getCurrentUri()));
				}
			} else if (receiver.episode.mCacheService != null) {
				receiver.episode.updateStatus(receiver.episode.mCacheService.getItemState(receiver.episode.getCurrentUri()));
			}

			receiver.episode.updateDownloadItems();
		}
	}
