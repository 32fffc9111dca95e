/*
 * On cancel of its dialog, cancels the podcast's current task with interruption, clears the
 * pending item and task, and removes dialog id 3; nothing happens when no task is set.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class PodcastDismissCancelListener
  implements DialogInterface.OnCancelListener
{
  final Podcast14648 podcast;
  
  PodcastDismissCancelListener(Podcast14648 podcast)
  {
    this.podcast = podcast;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.podcast.currentTask != null)
    {
      this.podcast.currentTask.cancel(true);
      this.podcast.trackInfoItem = null;
      this.podcast.currentTask = null;
      this.podcast.removeDialog(3);
    }
  }
}
