/*
 * A click on any track info dialog button clears showingTrackInfo, whatever the value of which.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class PodcastDialogClickListener2 implements DialogInterface.OnClickListener {
   // Fields
   final Podcast14643 podcast;
   
   PodcastDialogClickListener2(Podcast14643 podcast) {
      this.podcast = podcast;
   }

   public final void onClick(DialogInterface dialog, int which) {
      // Track info dialog closed
      podcast.showingTrackInfo = false;
   }
}
