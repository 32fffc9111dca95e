/*
 * Shows a Podcast14593 episode's status as PLAYING or PAUSED when the audio service reports either
 * state. Otherwise it shows the audio cache's state for the current file URI, and it then updates
 * the menu items.
 */
package com.mivorio.dev510348.app502658;

final class PlaybackStateRunnable implements Runnable {
	final Podcast14593_Episode$AudioCacheServiceReceiver receiver;
	
	PlaybackStateRunnable(Podcast14593_Episode$AudioCacheServiceReceiver r) {
		receiver = r;
	}
	
	public final void run() {
		AudioService svc = receiver.episode.audioService;
		if (svc != null) {
			if (svc.isPlaying()) {
				Podcast14593_Episode.showCacheState(receiver.episode, CacheState.PLAYING);
			} else {
				if (svc.isPaused()) {
					Podcast14593_Episode.showCacheState(receiver.episode, CacheState.PAUSED);
				} else {
					// With a null cache at this point the status stays as it was, but the menu
					// update below still runs.
					if (receiver.episode.audioCache != null) {
						Podcast14593_Episode.showCacheState(receiver.episode, receiver.episode.audioCache.getItemState(receiver.episode.getCurrentFileUri()));
					}
				}
			}
		} else {
			if (receiver.episode.audioCache != null) {
				Podcast14593_Episode.showCacheState(receiver.episode, receiver.episode.audioCache.getItemState(receiver.episode.getCurrentFileUri()));
			}
		}
		receiver.episode.updateMenuItems();
	}
}
