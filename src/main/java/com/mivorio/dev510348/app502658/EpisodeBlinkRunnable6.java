/*
 * Each run toggles the episode's elapsed-time text between visible and invisible, then flips
 * blinkVisible so the next run does the opposite. With no text view it does nothing.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class EpisodeBlinkRunnable6 implements Runnable {

   // Fields
   final Podcast14630_Episode episode;

   EpisodeBlinkRunnable6(Podcast14630_Episode episode) {
      // Initialize
      this.episode = episode;
   }

   // Methods
   @Override
   public final void run() {
      // Check state
      if (episode.currentTimeText != null) {
         // Check progress
         if (episode.blinkVisible) {
            // Reset indicator
            episode.currentTimeText.setVisibility(View.VISIBLE);
         } else {
            // Clear indicator
            episode.currentTimeText.setVisibility(View.INVISIBLE);
         }
         // Update
         episode.blinkVisible = !episode.blinkVisible;
      }
   }
}
