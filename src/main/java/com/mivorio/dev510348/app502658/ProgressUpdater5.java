package com.mivorio.dev510348.app502658;

/**
 * Moves the seek bar and the current time with the service while this screen's track plays,
 * and reschedules itself each second while playing.
 */
final class ProgressUpdater5 implements Runnable {
	final Podcast14650_Episode episode;

	ProgressUpdater5(Podcast14650_Episode episode_) {
		episode = episode_;
	}

	public void run() {
		if (episode.seekBar != null && episode.audioService != null) {
			if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
				final boolean playbackStarted = episode.playlist != null
						&& episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
						&& episode.audioService.getTrackIndex() == episode.currentTrackIndex;
				if (playbackStarted) {
					final int position = episode.audioService.getPosition();
					if (position > 0) {
						episode.seekBar.setProgress(position);
						episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
					} else {
						episode.seekBar.setProgress(0);
						episode.setCurrentTimeText("0:00");
					}
				}
				if (episode.audioService.isPlaying()) {
					episode.seekBar.postDelayed(episode.progressUpdater, 1000);
				}
			}
		}
	}
}
