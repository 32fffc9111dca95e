/*
 * Scrolls the given view vertically to the saved trackInfoScrollY, with the horizontal offset held
 * at zero.
 */
package com.mivorio.dev510348.app502658;

import android.widget.ScrollView;

final class PodcastScrollRunnable3 implements Runnable {
   // Fields
   final Podcast14643 podcast;
   final ScrollView view;
   
   PodcastScrollRunnable3(Podcast14643 podcast, ScrollView view) {
      this.podcast = podcast;
      this.view = view;
   }

   public final void run() {
      view.scrollTo(0, podcast.trackInfoScrollY);
   }
}
