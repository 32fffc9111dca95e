/*
 * Cancels the host screen's running track info lookup when the progress dialog for that lookup is
 * cancelled.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class PlaylistCancelListener implements DialogInterface.OnCancelListener {
  final Podcast14591 podcast;

  PlaylistCancelListener(Podcast14591 podcast) {
    this.podcast = podcast;
  }

  /**
   * Cancelling the "getting track info" dialog stops the running load.
   */
  public final void onCancel(DialogInterface dialog) {
    // The null check makes a second cancel do nothing. Dropping the task and the item means the
    // host holds no lookup, and removeDialog(3) discards the dialog so it is built again next
    // time.
    if (podcast.trackInfoTask != null) {
      podcast.trackInfoTask.cancel(true);
      podcast.trackInfoTask = null;
      podcast.trackInfoItem = null;
      podcast.removeDialog(3);
    }
  }
}
