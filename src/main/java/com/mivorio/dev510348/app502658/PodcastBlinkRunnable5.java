package com.mivorio.dev510348.app502658;

final class PodcastBlinkRunnable5
  implements Runnable
{
  final Podcast14648 podcast;
  
  PodcastBlinkRunnable5(Podcast14648 podcast)
  {
    this.podcast = podcast;
  }
  
  @Override
  public final void run()
  {
    // Each run shows the label when the flag is set and hides it (INVISIBLE) otherwise, then flips
    // the flag.
    if (this.podcast.currentTimeText != null)
    {
      if (this.podcast.actionPending) {
        this.podcast.currentTimeText.setVisibility(0);
      } else {
        this.podcast.currentTimeText.setVisibility(4);
      }
      this.podcast.actionPending = !this.podcast.actionPending;
    }
  }
}
