package com.mivorio.dev510348.app502658;

import android.view.View;

final class PlayClickListener14644
  implements View.OnClickListener
{
  final Podcast14644_Episode episode;
  
  private PlayClickListener14644(Podcast14644_Episode episode)
  {
    this.episode = episode;
  }
  
  /**
   * The byte argument is ignored; it only sets this constructor apart. A click plays in playMode.
   */
  PlayClickListener14644(Podcast14644_Episode episode, byte paramByte)
  {
    this(episode);
  }
  
  @Override
  public final void onClick(View v)
  {
    this.episode.playWithMode(this.episode.playMode);
  }
}
