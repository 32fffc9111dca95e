package com.mivorio.dev510348.app502658;

import android.view.View;

final class EpisodeBlinkRunnable14591 implements Runnable {
  final Podcast14591_Episode episode;

  EpisodeBlinkRunnable14591(Podcast14591_Episode episode) {
    this.episode = episode;
  }

  /**
   * Each run flips visibility, so reposting this task makes the current-time label blink. Here
   * blinkVisible serves only as the blink phase.
   */
  public final void run() {
    if (episode.currentTimeView != null) {
      if (episode.blinkVisible) {
        episode.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        episode.currentTimeView.setVisibility(View.INVISIBLE);
      }

      episode.blinkVisible = !episode.blinkVisible;
    }
  }
}
