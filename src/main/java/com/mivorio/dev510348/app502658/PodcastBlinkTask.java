package com.mivorio.dev510348.app502658;

import android.view.View;

final class PodcastBlinkTask implements Runnable {
  final Podcast14592 podcast;

  PodcastBlinkTask(Podcast14592 podcast) {
    this.podcast = podcast;
  }

  /**
   * Each run flips visibility, so reposting this task makes the current-time label blink. Here
   * blinkVisible serves only as the blink phase.
   */
  public final void run() {
    if (podcast.timeCurrentView != null) {
      if (podcast.blinkVisible) {
        podcast.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        podcast.timeCurrentView.setVisibility(View.INVISIBLE);
      }

      podcast.blinkVisible = !podcast.blinkVisible;
    }
  }
}
