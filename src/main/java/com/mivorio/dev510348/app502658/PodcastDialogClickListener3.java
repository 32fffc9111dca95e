/*
 * Clears showingTrackInfo when any button of its dialog is clicked, so the screen stops treating
 * the track info as shown.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class PodcastDialogClickListener3
  implements DialogInterface.OnClickListener
{
  final Podcast14648 podcast;
  
  PodcastDialogClickListener3(Podcast14648 podcast)
  {
    this.podcast = podcast;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.podcast.showingTrackInfo = false;
  }
}
