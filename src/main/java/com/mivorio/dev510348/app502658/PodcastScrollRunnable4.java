package com.mivorio.dev510348.app502658;

import android.widget.ScrollView;

final class PodcastScrollRunnable4
  implements Runnable
{
  final Podcast14648 podcast;
  final ScrollView scrollView;
  
  PodcastScrollRunnable4(Podcast14648 podcast, ScrollView scrollView)
  {
    this.podcast = podcast;
    this.scrollView = scrollView;
  }
  
  @Override
  public final void run()
  {
    // This restores the saved vertical offset; the horizontal offset is always 0.
    this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
  }
}
