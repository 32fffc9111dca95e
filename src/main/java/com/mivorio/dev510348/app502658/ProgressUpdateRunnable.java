package com.mivorio.dev510348.app502658;

final class ProgressUpdateRunnable implements Runnable {
  final Podcast14591 podcast;

  ProgressUpdateRunnable(Podcast14591 podcast) {
    this.podcast = podcast;
  }

  /**
   * Copies the service position onto the seek bar and the time text, and reposts itself every
   * 1000 ms while playing.
   */
  public final void run() {
    if (podcast.audioService != null && podcast.progressSeekBar != null) {
      final int pos = podcast.audioService.getPosition();
      podcast.progressSeekBar.setProgress(pos);
      if (podcast.currentTimeView != null) {
        podcast.currentTimeView.setText(TimeFormatter.formatMillis(pos));
      }
      if (podcast.audioService.isPlaying()) {
        podcast.progressSeekBar.postDelayed(podcast.progressUpdater, 1000);
      }
    }
  }
}
