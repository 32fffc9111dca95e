/*
 * Clears showingTrackInfo when the track info dialog is cancelled rather than closed with a
 * button.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class PodcastCancelListener3 implements DialogInterface.OnCancelListener {
   // Fields
   final Podcast14643 podcast;
   
   PodcastCancelListener3(Podcast14643 podcast) {
      this.podcast = podcast;
   }

   public final void onCancel(DialogInterface dialog) {
      // Track info dialog closed
      podcast.showingTrackInfo = false;
   }
}
