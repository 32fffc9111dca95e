package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

/**
 * Closing the track info dialog, by its button or by a cancel, clears showingTrackInfo.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
  final Podcast14591 podcast;

  TrackInfoOkListener(Podcast14591 podcast) {
    this.podcast = podcast;
  }

  public final void onClick(DialogInterface dialog, int which) {
    podcast.showingTrackInfo = false;
  }

  public final void onCancel(DialogInterface dialog) {
    podcast.showingTrackInfo = false;
  }
}
