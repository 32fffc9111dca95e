package com.mivorio.dev510348.app502658;

import android.widget.Toast;

final class NoTrackRunnable implements Runnable {
  final Podcast14591 podcast;

  NoTrackRunnable(Podcast14591 podcast) {
    this.podcast = podcast;
  }

  /**
   * Closes the loading dialog and reports that there is no track to show.
   */
  public final void run() {
    podcast.removeDialog(3);
    Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
