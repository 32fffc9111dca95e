/*
 * Click handler that pauses playback on the episode screen.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PauseClickListener14630 implements View.OnClickListener{

   // Fields
   final Podcast14630_Episode episode;

  PauseClickListener14630(Podcast14630_Episode episode) {
      // Initialize
      this.episode = episode;
   }

   /**
    * The byte argument is ignored; this constructor only delegates to the other one.
    */
   PauseClickListener14630(Podcast14630_Episode episode, byte unused) {
      this(episode);
   }

   // Methods
   @Override
   public final void onClick(View v) {
      episode.pausePlayback();
   }
}
