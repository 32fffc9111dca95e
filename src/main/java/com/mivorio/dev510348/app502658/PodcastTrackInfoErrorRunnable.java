/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev510348.app502658;

import android.widget.Toast;

final class PodcastTrackInfoErrorRunnable implements Runnable {
   // Fields
   final Podcast14643 podcast;
   
   PodcastTrackInfoErrorRunnable(Podcast14643 podcast) {
      this.podcast = podcast;
   }
   
   public final void run() {
      // Check task
      podcast.removeDialog(3);
      // Notify error
      Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
