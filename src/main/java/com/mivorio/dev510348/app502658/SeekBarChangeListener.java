package com.mivorio.dev510348.app502658;

import android.widget.SeekBar;

/**
 * Applies user drags on the seek bar to playback and caching. Calls to setProgress from code
 * arrive with fromUser false and are ignored here.
 */
final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
  final Podcast14591_Episode episode;

  SeekBarChangeListener(Podcast14591_Episode episode) {
    this.episode = episode;
  }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser && episode.audioService != null) {
      boolean playingThis = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
      boolean playingCurrent = playingThis && episode.audioService.getTrackIndex() == episode.trackIndex;
      // Seeks the service only when it is playing this screen's playlist at the shown track.
      // Otherwise only the time label and the cache position follow the drag.
      if (playingCurrent) {
        episode.audioService.seekTo(progress);
      }

      episode.setCurrentTime(TimeFormatter.formatMillis(progress));
      if (episode.audioCacheService != null) {
        episode.audioCacheService.setPosition(episode.getCurrentFileName(), progress);
      }
    }
  }

  public final void onStartTrackingTouch(SeekBar seekBar) {
    // No implementation
  }

  public final void onStopTrackingTouch(SeekBar seekBar) {
    // No implementation
  }
}
