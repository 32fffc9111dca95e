/*
 * Toggles the podcast's current-time text between visible and invisible on each run and then flips
 * blinkVisible, so successive runs alternate; it does nothing when the text view is null.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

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
    if (this.podcast.currentTimeText != null)
    {
      if (this.podcast.blinkVisible) {
        this.podcast.currentTimeText.setVisibility(View.VISIBLE);
      } else {
        this.podcast.currentTimeText.setVisibility(View.INVISIBLE);
      }
      this.podcast.blinkVisible = !this.podcast.blinkVisible;
    }
  }
}
