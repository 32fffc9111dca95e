/*
 * Copies the player's position to the podcast's seek bar and time text. While playing it reposts
 * refreshRunnable after 1000 ms, giving a once-a-second loop that ends when playback stops.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeProgressRunnable2 implements Runnable {
	final Podcast14627 podcast;

	EpisodeProgressRunnable2(Podcast14627 podcast2) {
		this.podcast = podcast2;
	}

	@Override
	public final void run() {
		if (this.podcast.audioService != null) {
			if (this.podcast.progressSeekBar != null) {
				int position = this.podcast.audioService.getPosition();
				// A position of -1 is shown as 0:00, while the raw value still goes to the seek
				// bar.
				if (position != -1) {
					this.podcast.progressSeekBar.setProgress(position);
					Podcast14627.setCurrentTimeText(this.podcast, TimeFormatter.formatMillis(position));
				} else {
					this.podcast.progressSeekBar.setProgress(position);
					Podcast14627.setCurrentTimeText(this.podcast, "0:00");
				}
				if (this.podcast.audioService.isPlaying()) {
					this.podcast.progressSeekBar.postDelayed(this.podcast.refreshRunnable, 1000);
					return;
				}
				return;
			}
		}
	}
}
