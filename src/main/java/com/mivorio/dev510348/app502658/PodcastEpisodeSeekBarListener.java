package com.mivorio.dev510348.app502658;

import android.widget.SeekBar;

/**
 * Applies user drags on the seek bar to playback and caching. Calls to setProgress from code
 * arrive with fromUser false and are ignored here.
 */
final class PodcastEpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final Podcast14592_Episode episode;

  PodcastEpisodeSeekBarListener(Podcast14592_Episode episode) {
    this.episode = episode;
  }

  public final void onProgressChanged(SeekBar seekBar, int progress,
      boolean fromUser) {
    if (fromUser && episode.mService != null) {
      boolean playingThis = episode.mPlaylist != null && episode.mPlaylist.isSamePlaylist(episode.mService.getPlaylist());
      boolean playingCurrent = playingThis && episode.mService.getTrackIndex() == episode.mCurrentTrack;
      // Seeks the service only when it is playing this screen's playlist at the shown track.
      // Otherwise only the time label and the cache position follow the drag.
      if (playingCurrent) {
        episode.mService.seekTo(progress);
      }

      episode.setCurrentTime(TimeFormatter.formatMillis(progress));
      if (episode.mCacheService != null) {
        episode.mCacheService.setPosition(episode.getCurrentUri(), progress);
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
