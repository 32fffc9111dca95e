/*
 * Click handler that starts playback on the episode screen it holds, passing the screen's playMode
 * as read at click time, not at construction.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
  final Podcast14591_Episode episode;

  private PlayClickListener(Podcast14591_Episode episode) {
    this.episode = episode;
  }

  PlayClickListener(Podcast14591_Episode episode, byte marker) {
    this(episode);
  }

  public final void onClick(View view) {
    episode.startPlayback(episode.playMode);
  }
}
