/*
 * Click listener that pauses the episode's playback; the byte constructor argument is ignored and
 * only delegates to the private constructor.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PauseClickListener3
  implements View.OnClickListener
{
  final Podcast14644_Episode episode;
  
  private PauseClickListener3(Podcast14644_Episode episode)
  {
    this.episode = episode;
  }
  
  PauseClickListener3(Podcast14644_Episode episode, byte paramByte)
  {
    this(episode);
  }
  
  @Override
  public final void onClick(View v)
  {
    this.episode.pausePlayback();
  }
}
