/*
 * Button handler for the track info dialog that clears showingTrackInfo on any button press,
 * marking the dialog closed.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class PodcastDialogClickListener implements DialogInterface.OnClickListener {
  final Podcast14592 podcast;

  PodcastDialogClickListener(Podcast14592 podcast) {
    this.podcast = podcast;
  }

  public final void onClick(DialogInterface dialog, int which) {
    // Track that the dialog has been dismissed
    podcast.showingTrackInfo = false;
  }
}
