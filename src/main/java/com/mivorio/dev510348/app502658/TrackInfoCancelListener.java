/*
 * Clears showingTrackInfo when the track info dialog is cancelled, for example with back, so the
 * screen no longer treats it as open.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
   final Podcast14649 podcast;

   TrackInfoCancelListener(final Podcast14649 podcast) {
      this.podcast = podcast;
   }

   public final void onCancel(final DialogInterface dialog) {
      this.podcast.showingTrackInfo = false;
   }
}
