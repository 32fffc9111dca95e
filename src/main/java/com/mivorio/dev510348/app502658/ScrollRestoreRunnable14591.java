package com.mivorio.dev510348.app502658;

import android.widget.ScrollView;

final class ScrollRestoreRunnable14591 implements Runnable {
  final Podcast14591 podcast;
  final ScrollView view;

  ScrollRestoreRunnable14591(Podcast14591 podcast, ScrollView view) {
    this.podcast = podcast;
    this.view = view;
  }

  /**
   * Restores the saved vertical scroll offset of the track info dialog.
   */
  public final void run() {
    view.scrollTo(0, podcast.trackInfoScrollY);
  }
}
