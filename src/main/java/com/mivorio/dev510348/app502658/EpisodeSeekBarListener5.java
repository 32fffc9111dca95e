/*
 * Handles user drags on the episode seek bar. The player seeks only when it is on this screen's
 * track, while the time label and the cached position for the current uri are updated either way.
 */
package com.mivorio.dev510348.app502658;

import android.widget.SeekBar;

final class EpisodeSeekBarListener5 implements SeekBar.OnSeekBarChangeListener {
    final Podcast14628_Episode episode;

    EpisodeSeekBarListener5(Podcast14628_Episode episode) {
        this.episode = episode;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls made by the progress ticker arrive with fromUser false and are
        // ignored, so they never seek the player. Nothing happens at all while no player is bound.
        if (fromUser && this.episode.audioService != null) {
            boolean isCurrentTrack = false;
            boolean ownPlaylist = this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
            if (ownPlaylist && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex) {
                isCurrentTrack = true;
            }
            if (isCurrentTrack) {
                this.episode.audioService.seekTo(progress);
            }
            this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            // The cached position is stored even when the player is on another track. Without a
            // cache service, only the label changes.
            if (this.episode.audioCacheService != null) {
                this.episode.audioCacheService.setPosition(this.episode.getCurrentUri(), progress);
            }
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
