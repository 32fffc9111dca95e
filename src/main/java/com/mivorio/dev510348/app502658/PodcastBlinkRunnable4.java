package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Each run flips the elapsed-time view's visibility, using blinkVisible as the on/off flag.
 * Without the view this does nothing.
 */
final class PodcastBlinkRunnable4 implements Runnable {
   // Fields
   final Podcast14643 podcast;
   
   PodcastBlinkRunnable4(Podcast14643 podcast) {
      this.podcast = podcast;
   }

   public final void run() {
      // Check state
      if (podcast.timeCurrentView != null) {
         // Check progress
         if (podcast.blinkVisible) {
            // Reset indicator
            podcast.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            // Clear indicator
            podcast.timeCurrentView.setVisibility(View.INVISIBLE);
         }
         // Update
         podcast.blinkVisible = !podcast.blinkVisible;
      }
   }
}
