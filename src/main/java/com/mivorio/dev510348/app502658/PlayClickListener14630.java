/*
 * Click handler that plays the episode's track using the screen's current playMode.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PlayClickListener14630 implements View.OnClickListener{
   
  PlayClickListener14630(Podcast14630_Episode episode) {
      // Initialize
      this.episode = episode;
   }

   /**
    * Ignores its byte argument and delegates to the single-argument constructor.
    */
   PlayClickListener14630(Podcast14630_Episode episode, byte unused) {
      this(episode);
   }

   // Fields
   final Podcast14630_Episode episode;
   
   public void onClick(View view) {
      episode.playTrack(episode.playMode);
   }
   
}
