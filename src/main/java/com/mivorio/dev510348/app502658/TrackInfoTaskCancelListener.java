/*
 * When the loading dialog is cancelled, stops the pending track info task and clears the task, the
 * item and dialog 3.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class TrackInfoTaskCancelListener implements DialogInterface.OnCancelListener {
   final Podcast14649 podcast;

   TrackInfoTaskCancelListener(final Podcast14649 podcast) {
      this.podcast = podcast;
   }

   public final void onCancel(final DialogInterface dialog) {
      // If the task has already finished and been cleared, a late cancel changes nothing and
      // leaves any open dialog alone.
      if (this.podcast.trackInfoTask != null) {
         // Passing true asks AsyncTask to interrupt the worker thread if it is running.
         this.podcast.trackInfoTask.cancel(true);
         this.podcast.trackInfoItem = null;
         this.podcast.trackInfoTask = null;
         this.podcast.removeDialog(3);
      }

   }
}
