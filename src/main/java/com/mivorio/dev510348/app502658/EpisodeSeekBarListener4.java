/*
 * Applies seek-bar drags by the user: it seeks the player when this episode is the current track,
 * updates the time text and stores the position in the cache service.
 */
package com.mivorio.dev510348.app502658;

import android.widget.SeekBar;

final class EpisodeSeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
	final Podcast14627_Episode episode;

	EpisodeSeekBarListener4(Podcast14627_Episode podcast14627_Episode) {
		this.episode = podcast14627_Episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes with fromUser false are ignored, and nothing happens while no player is bound.
		if (fromUser && this.episode.audioService != null) {
			boolean isCurrent;
			if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
				isCurrent = false;
			} else {
				isCurrent = true;
			}
			// Current means the same playlist and the same track index.
			if (isCurrent && this.episode.audioService.getTrackIndex() == this.episode.trackIndex) {
				isCurrent = true;
			} else {
				isCurrent = false;
			}
			// The player seeks only when this episode is the loaded track. Either way, the
			// position is stored in the cache service under getCurrentUrl().
			if (isCurrent) {
				this.episode.audioService.seekTo(progress);
			}
			this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			if (this.episode.audioCacheService != null) {
				this.episode.audioCacheService.setPosition(this.episode.getCurrentUrl(), progress);
			}
		}
	}

	/**
	 * Touch start and stop need no action, since each change is handled as it arrives.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
