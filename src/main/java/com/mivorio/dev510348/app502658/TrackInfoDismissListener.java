/*
 * Clears showingTrackInfo when a button on the dialog is pressed. The which argument is ignored,
 * so every button has the same effect.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class TrackInfoDismissListener implements DialogInterface.OnClickListener {
   final Podcast14649 podcast;

   TrackInfoDismissListener(final Podcast14649 podcast) {
      this.podcast = podcast;
   }

   public final void onClick(final DialogInterface dialog, final int which) {
      this.podcast.showingTrackInfo = false;
   }
}
