/*
 * Blinks the episode's blinkView: each run sets it to View.VISIBLE (0) or View.INVISIBLE (4)
 * according to blinkVisible, then flips the flag; it does nothing when the view is null.
 */
package com.mivorio.dev510348.app502658;

final class SpinnerRunnable
  implements Runnable
{
  final Podcast14644_Episode episode;
  
  SpinnerRunnable(Podcast14644_Episode episode)
  {
    this.episode = episode;
  }
  
  @Override
  public final void run()
  {
    if (this.episode.blinkView != null)
    {
      if (this.episode.blinkVisible) {
        this.episode.blinkView.setVisibility(0);
      } else {
        this.episode.blinkView.setVisibility(4);
      }
      this.episode.blinkVisible = !this.episode.blinkVisible;
    }
  }
}
