package com.mivorio.dev510348.app502658;

import android.widget.SeekBar;

/**
 * Seek bar listener for one episode screen. Only user drags act, and playback is moved only when
 * the service is on this episode's track.
 */
final class EpisodeSeekBarListener9 implements SeekBar.OnSeekBarChangeListener {
	final Podcast14649_Episode episode;

	EpisodeSeekBarListener9(Podcast14649_Episode episode_) {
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
		if (fromUser && episode.audioService != null) {
			final boolean playbackSwitched = (episode.playlist != null && episode.playlist
					.isSamePlaylist(episode.audioService.getPlaylist()));
			final boolean playbackStarted = playbackSwitched
					&& (episode.audioService.getTrackIndex() == episode.trackIndex);

			// Seek only when the service plays this screen's playlist at our track index.
			// Otherwise only the time text and cache position follow the drag.
			if (playbackStarted)
				episode.audioService.seekTo(progress);

			episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));

			if (episode.audioCache != null) {
				episode.audioCache.setPosition(episode.getCurrentFileUri(),
						progress);
			}
		}
	}
}
