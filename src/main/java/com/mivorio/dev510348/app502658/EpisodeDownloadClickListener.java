package com.mivorio.dev510348.app502658;

import android.view.View;

final class EpisodeDownloadClickListener
  implements View.OnClickListener
{
  final Podcast14644_Episode episode;
  
  private EpisodeDownloadClickListener(Podcast14644_Episode episode)
  {
    this.episode = episode;
  }
  
  /**
   * The byte argument is ignored; it only sets this constructor apart. A click plays playTarget.
   */
  EpisodeDownloadClickListener(Podcast14644_Episode episode, byte paramByte)
  {
    this(episode);
  }
  
  @Override
  public final void onClick(View v)
  {
    this.episode.playWithMode(this.episode.playMode);
  }
}
