/*
 * Polls the player position into the episode screen's seek bar and time label while the player is
 * playing or paused, reposting progressUpdater each second during playback.
 */
package com.mivorio.dev510348.app502658;

final class PositionUpdater implements Runnable {
  final Podcast14591_Episode episode;

  PositionUpdater(Podcast14591_Episode episode) {
    this.episode = episode;
  }

  public final void run() {
    if (episode.seekBar != null && episode.audioService != null &&
        (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
      boolean playingThis = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
      boolean playingCurrent = playingThis && episode.audioService.getTrackIndex() == episode.trackIndex;

      // The bar moves only when the player is on this screen's playlist and shown track; otherwise
      // the bar keeps its current value.
      if (playingCurrent) {
        final int pos = episode.audioService.getPosition();
        // A zero or negative position, such as -1, shows as 0 and 0:00.
        if (pos > 0) {
          episode.seekBar.setProgress(pos);
          episode.setCurrentTime(TimeFormatter.formatMillis(pos));
        } else {
          episode.seekBar.setProgress(0);
          episode.setCurrentTime("0:00");
        }
      }

      // While paused the task updates once and then stops polling.
      if (episode.audioService.isPlaying()) {
        episode.seekBar.postDelayed(episode.progressUpdater, 1000);
      }
    }
  }
}
