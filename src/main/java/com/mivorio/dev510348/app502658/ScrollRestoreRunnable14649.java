/*
 * Scrolls the track info view to the offset in trackInfoScrollY. The value is read when the task
 * runs, not when it is created.
 */
package com.mivorio.dev510348.app502658;

import android.widget.ScrollView;

final class ScrollRestoreRunnable14649 implements Runnable {
   final Podcast14649 podcast;
   final ScrollView view;

   ScrollRestoreRunnable14649(final Podcast14649 podcast, final ScrollView view) {
      this.podcast = podcast;
      this.view = view;
   }

   public final void run() {
      this.view.scrollTo(0, this.podcast.trackInfoScrollY);
   }
}
