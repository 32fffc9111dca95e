/*
 * Refreshes an episode's seek bar and time text from the audio service while it plays or pauses,
 * but only when the service is on this episode's track of the same playlist. While the service is
 * playing, progressUpdater is posted again after 1000 ms, so the cycle ends at the first run that
 * finds it not playing.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeProgressRunnable implements Runnable {
	final Podcast14622_Episode episode;
	
	EpisodeProgressRunnable(Podcast14622_Episode ep) {
		episode = ep;
	}
	
	public final void run() {
		if (episode.seekBar != null && (episode.audioService != null) && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			boolean sameTrack;
			if (episode.playlist != null) {
				sameTrack = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && (episode.audioService.getTrackIndex() == episode.currentTrack);
			} else {
				sameTrack = false;
			}
			
			if (sameTrack) {
				int progress = episode.audioService.getPosition();
				// A zero or negative position is shown as 0:00.
				if (progress > 0) {
					episode.seekBar.setProgress(progress);
					episode.setCurrentTime(TimeFormatter.formatMillis(progress));
				} else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
				}
			}
			if (episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
			}
		}
	}
}
