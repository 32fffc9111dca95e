package com.mivorio.dev510348.app502658;

import android.view.View;

final class BlinkRunnable14591 implements Runnable {
  final Podcast14591 podcast;

  BlinkRunnable14591(Podcast14591 podcast) {
    this.podcast = podcast;
  }

  /**
   * Each run flips the current-time text's visibility, so repeating it makes the text blink.
   */
  public final void run() {
    if (podcast.currentTimeView != null) {
      podcast.currentTimeView.setVisibility(
          podcast.currentTimeView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }
  }
}
