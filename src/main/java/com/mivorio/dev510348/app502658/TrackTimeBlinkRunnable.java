package com.mivorio.dev510348.app502658;

import android.view.View;

final class TrackTimeBlinkRunnable implements Runnable {
   final Podcast14649 podcast;

   TrackTimeBlinkRunnable(final Podcast14649 podcast) {
      this.podcast = podcast;
   }

   /**
    * Each run flips the label between visible (0) and invisible (4). blinkVisible holds the
    * state the next run applies.
    */
   public final void run() {
      if (this.podcast.currentTimeView != null) {
         if (this.podcast.blinkVisible) {
            this.podcast.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
         }

         this.podcast.blinkVisible = !this.podcast.blinkVisible;
      }

   }
}
