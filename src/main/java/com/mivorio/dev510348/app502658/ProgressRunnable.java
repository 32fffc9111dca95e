/*
 * Sets the podcast screen's seek bar and time text from the audio service position. While the
 * service is playing, progressUpdater is posted again after 1000 ms.
 */
package com.mivorio.dev510348.app502658;

final class ProgressRunnable implements Runnable {
	final Podcast14622 podcast;
	
	ProgressRunnable(Podcast14622 r) {
		podcast = r;
	}
	
	public final void run() {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				int progress = podcast.audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if (progress != -1) {
					podcast.seekBar.setProgress(progress);
					podcast.setCurrentTime(TimeFormatter.formatMillis(progress));
				} else {
					podcast.seekBar.setProgress(progress);
					podcast.setCurrentTime("0:00");
				}
				if (podcast.audioService.isPlaying()) {
					podcast.seekBar.postDelayed(podcast.progressUpdater, 1000L);
				}
			}
		}
	}
}
