package com.mivorio.dev510348.app502658;

import android.widget.SeekBar;

/**
 * Follows seek bar drags on the episode screen.
 */
final class EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast14624_Episode episode;

    EpisodeSeekListener(Podcast14624_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing.
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes are ignored; user drags also need a bound player.
        if (fromUser && (episode.audioService != null)) {
            boolean is_active_track = false;
            if ((episode.playlist != null) && (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))) {
                if (episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
                    is_active_track = true;
                }
            }

            // Seeks the player only when it is on this track of the same playlist object;
            // otherwise only the time text and cache position move.
            if (is_active_track) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
            if (episode.audioCache != null) {
                // Cache position follows the dragged position even when the player does not seek.
                episode.audioCache.setPosition(episode.getCurrentUrl(), progress);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing.
    }
}
