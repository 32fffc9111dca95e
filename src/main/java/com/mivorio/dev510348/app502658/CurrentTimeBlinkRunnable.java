package com.mivorio.dev510348.app502658;

import android.view.View;

final class CurrentTimeBlinkRunnable implements Runnable {
   final Podcast14648_Episode episode;

   CurrentTimeBlinkRunnable(final Podcast14648_Episode episode) {
      this.episode = episode;
   }

   /**
    * Each run flips the label between visible (0) and invisible (4). blinkVisible holds the state the
    * next run applies.
    */
   public final void run() {
      if (this.episode.currentTimeText != null) {
         if (this.episode.blinkVisible) {
            this.episode.currentTimeText.setVisibility(View.VISIBLE);
         } else {
            this.episode.currentTimeText.setVisibility(View.INVISIBLE);
         }

         this.episode.blinkVisible = !this.episode.blinkVisible;
      }

   }
}
