/*
 * Clears showingTrackInfo when its dialog is cancelled, so the screen stops treating the track
 * info as shown.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class PodcastDialogCancelListener3
  implements DialogInterface.OnCancelListener
{
  final Podcast14648 podcast;
  
  PodcastDialogCancelListener3(Podcast14648 podcast)
  {
    this.podcast = podcast;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.podcast.showingTrackInfo = false;
  }
}
