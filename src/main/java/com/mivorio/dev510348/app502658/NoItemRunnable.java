/*
 * Ends Podcast14649's track info lookup without a result: it drops dialog 3 and tells the user by
 * toast that the info could not be read.
 */
package com.mivorio.dev510348.app502658;

import android.widget.Toast;

final class NoItemRunnable implements Runnable {
   final Podcast14649 podcast;

   NoItemRunnable(final Podcast14649 podcast) {
      this.podcast = podcast;
   }

   /**
    * Clears dialog 3 and shows a long toast (duration 1).
    */
   public final void run() {
      // Removing the dialog, rather than dismissing it, makes the activity build it anew the next
      // time it is shown.
      this.podcast.removeDialog(3);
      Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
