/*
 * Polls the player position into the list screen's seek bar and time label, posting updateRunnable
 * again every second while playback continues.
 */
package com.mivorio.dev510348.app502658;

final class PodcastProgressUpdater implements Runnable {
  final Podcast14592 podcast;

  PodcastProgressUpdater(Podcast14592 podcast) {
    this.podcast = podcast;
  }

  public final void run() {
    if (podcast.audioService != null) {
      if (podcast.seekBar != null) {
        final int pos = podcast.audioService.getPosition();
        // A position of -1 still goes to the seek bar, but the label shows 0:00.
        if (pos != -1) {
          podcast.seekBar.setProgress(pos);
          podcast.setCurrentTime(TimeFormatter.formatMillis(pos));
        } else {
          podcast.seekBar.setProgress(pos);
          podcast.setCurrentTime("0:00");
        }

        // Keep updating while playing
        if (podcast.audioService.isPlaying()) {
          // Once playback stops nothing is reposted, so polling ends.
          podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
        }
      }
    }
  }
}
