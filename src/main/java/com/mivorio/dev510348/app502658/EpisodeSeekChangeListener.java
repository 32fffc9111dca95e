package com.mivorio.dev510348.app502658;

import android.widget.SeekBar;

/**
 * Seek bar listener for one episode screen. It acts only on user drags and seeks only the
 * episode's own track.
 */
final class EpisodeSeekChangeListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast14650_Episode episode;
	
	EpisodeSeekChangeListener(Podcast14650_Episode episode_) {
		episode = episode_;
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		// Not used
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// Not used
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// fromUser skips setProgress calls made by the position updater, so updating the bar never
		// seeks playback.
		if (fromUser && episode.audioService != null) {
			final boolean playbackSwitched = (episode.playlist != null && episode.playlist
					.isSamePlaylist(episode.audioService.getPlaylist()));
			final boolean playbackStarted = playbackSwitched
					&& (episode.audioService.getTrackIndex() == episode.currentTrackIndex);

			// Seek only when the service plays this screen's playlist at our track index.
			// Otherwise only text and cache position follow.
			if (playbackStarted)
				episode.audioService.seekTo(progress);

			episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
			
			if (episode.cacheService != null) {
				episode.cacheService.setPosition(episode.getCurrentFileUrl(),
						progress);
			}
		}
	}
}
