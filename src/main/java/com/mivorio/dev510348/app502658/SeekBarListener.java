/*
 * Turns user drags on an episode's seek bar into playback seeks and saved positions.
 */
package com.mivorio.dev510348.app502658;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast14622_Episode episode;
	
	SeekBarListener(Podcast14622_Episode ep) {
		episode = ep;
	}
	
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user changes act here, so programmatic setProgress calls are ignored; nothing
		// happens at all without an audio service.
		if (fromUser) {
			if (episode.audioService != null) {
				boolean sameTrack;
				if (episode.playlist != null) {
					sameTrack = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && (episode.audioService.getTrackIndex() == episode.currentTrack);
				} else {
					sameTrack = false;
				}
				// The service seeks only when it is on this episode's track of the same playlist.
				// The time text and the cached position update either way.
				if (sameTrack) {
					episode.audioService.seekTo(progress);
				}
				episode.setCurrentTime(TimeFormatter.formatMillis(progress));
				if (episode.cacheService != null) {
					episode.cacheService.setPosition(episode.getCurrentUrl(), progress);
				}
			}
		}
	}

	public final void onStartTrackingTouch(SeekBar sb) {
	}

	public final void onStopTrackingTouch(SeekBar sb) {
	}
}
