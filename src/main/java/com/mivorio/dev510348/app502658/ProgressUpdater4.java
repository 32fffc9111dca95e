/*
 * Refreshes the episode seek bar and time text from the audio service while it plays or is paused.
 * It reposts itself every 1000 ms only while playing, so a pause ends the loop after one last
 * update.
 */
package com.mivorio.dev510348.app502658;

final class ProgressUpdater4 implements Runnable {
	final Podcast14649_Episode episode;

	ProgressUpdater4(Podcast14649_Episode episode_) {
		episode = episode_;
	}

	public void run() {
		if (episode.seekBar != null && episode.audioService != null) {
			if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
				// Only update bar if same playlist and track is playing
				final boolean playbackSwitched = (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()));
				// Position is shown only when the service plays this playlist at our track index.
				// Playback of another track still keeps the loop alive.
				final boolean playbackStarted = playbackSwitched && (episode.audioService.getTrackIndex() == episode.trackIndex);
				
				if (playbackStarted) {
					// Update position and time text
					final int position = episode.audioService.getPosition(); 
					// A zero or negative position shows as 0 on the bar and 0:00 as text.
					if (position > 0) {
						episode.seekBar.setProgress(position);
						episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
					} else {
						episode.seekBar.setProgress(0);
						episode.setCurrentTimeText("0:00");
					}
				}
				
				if (episode.audioService.isPlaying()) {
					// Schedule ourselves for the next running time
					episode.seekBar.postDelayed(episode.positionUpdater, 1000);
				}
			}
		}			
	}
};
