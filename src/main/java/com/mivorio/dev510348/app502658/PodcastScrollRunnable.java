/*
 * Restores the track info scroll view to trackInfoScrollY, read when the task runs, with x kept at
 * 0.
 */
package com.mivorio.dev510348.app502658;

import android.widget.ScrollView;

final class PodcastScrollRunnable implements Runnable {
  final Podcast14592 podcast;
  final ScrollView view;

  PodcastScrollRunnable(Podcast14592 podcast, ScrollView view) {
    this.podcast = podcast;
    this.view = view;
  }

  public final void run() {
    view.scrollTo(0, podcast.trackInfoScrollY);
  }
}
