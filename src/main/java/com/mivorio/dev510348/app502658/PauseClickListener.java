/*
 * Click handler that pauses playback on the episode screen it holds, delegating every click to
 * that screen's pausePlayback method.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PauseClickListener implements View.OnClickListener {
  final Podcast14591_Episode episode;

  private PauseClickListener(Podcast14591_Episode episode) {
    this.episode = episode;
  }

  PauseClickListener(Podcast14591_Episode episode, byte marker) {
    this(episode);
  }

  public final void onClick(View view) {
    episode.pausePlayback();
  }
}
