package com.mivorio.dev510348.app502658;

import android.widget.SeekBar;

/**
 * Podcast14625_Episode's seek bar: a drag seeks the player when it is on this track and keeps the
 * position as the track's saved one, as EpisodeSeekListener does for Podcast14624_Episode.
 */
final class SeekBarListener14625 implements SeekBar.OnSeekBarChangeListener {
    final Podcast14625_Episode episode;

    SeekBarListener14625(Podcast14625_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && episode.audioService != null) {
            if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                    && episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (episode.audioCacheService != null) {
                episode.audioCacheService.setPosition(episode.getCurrentUrl(), progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
