/*
 * On cancel, and only while a track-info task exists, it cancels that task with interruption,
 * clears the pending item and task, and removes dialog 3. With no task nothing happens.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class PodcastDialogCancelListener2 implements DialogInterface.OnCancelListener {
   // Fields
   final Podcast14643 podcast;
   
   PodcastDialogCancelListener2(Podcast14643 podcast) {
      this.podcast = podcast;
   }

   public final void onCancel(DialogInterface dialog) {
      if (podcast.trackInfoTask != null) {
         // Cancel task
         podcast.trackInfoTask.cancel(true);
         Podcast14643.clearTrackInfoItem(podcast);
         // Clear
         Podcast14643.clearTrackInfoTask(podcast);
         podcast.removeDialog(3);
      }
   }
}
