/*
 * Cancel handler that acts only when a track load is pending: it cancels that task with
 * interruption, clears it, cancels the info reset task and removes dialog 3.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class PodcastDialogCancelTaskListener implements DialogInterface.OnCancelListener {
  final Podcast14592 podcast;

  PodcastDialogCancelTaskListener(Podcast14592 podcast) {
    this.podcast = podcast;
  }

  public final void onCancel(DialogInterface dialog) {
    if (podcast.trackLoadTask != null) {
      podcast.trackLoadTask.cancel(true);
      podcast.clearTrackLoadTask();
      podcast.cancelTrackInfoResetTask();
      podcast.removeDialog(3);
    }
  }
}
