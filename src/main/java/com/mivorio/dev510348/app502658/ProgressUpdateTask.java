package com.mivorio.dev510348.app502658;

/**
 * Updates the progress bar and reschedules itself while playing.
 */
final class ProgressUpdateTask implements Runnable {
	final Podcast14650 podcast;
	
	ProgressUpdateTask(Podcast14650 podcast) {
		this.podcast = podcast;
	}

	public void run() {
		if (podcast.audioService != null) {
			if (podcast.progressBar != null) {
				final int pos = podcast.audioService.getPosition();
				// A position of -1 from getPosition is shown as 0:00 in the text.
				if (pos != -1) {
					podcast.progressBar.setProgress(pos);
					podcast.setPositionText(TimeFormatter.formatMillis(pos));
				} else {
					podcast.progressBar.setProgress(pos);
					podcast.setPositionText("0:00");
				}

				if (podcast.audioService.isPlaying()) {
					// Schedule ourselves for the next running time
					podcast.progressBar.postDelayed(podcast.deferredAction, 1000);
				}
			}
		}			
	}
};
