/*
 * Forwards a click on its view to the episode screen's pausePlayback.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PauseClickListener14648 implements View.OnClickListener {
   final Podcast14648_Episode episode;

   private PauseClickListener14648(final Podcast14648_Episode episode) {
      this.episode = episode;
   }

   /**
    * The byte argument is ignored; this package-visible constructor only forwards to the private
    * one.
    */
   @SuppressWarnings("unused")
   PauseClickListener14648(final Podcast14648_Episode episode, final byte flags) {
      this(episode);
   }

   public final void onClick(final View view) {
      this.episode.pausePlayback();
   }
}
