/*
 * Cancel handler for the track info dialog that clears showingTrackInfo, so the screen stops
 * treating the dialog as open.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class PodcastDialogCancelListener implements DialogInterface.OnCancelListener {
  final Podcast14592 podcast;

  PodcastDialogCancelListener(Podcast14592 podcast) {
    this.podcast = podcast;
  }

  public final void onCancel(DialogInterface dialog) {
    // Track that the dialog has been cancelled
    podcast.showingTrackInfo = false;
  }
}
