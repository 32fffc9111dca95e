package com.mivorio.dev510348.app502658;

import android.view.View;

final class StreamModeClickListener implements View.OnClickListener {
   final Podcast14648_Episode episode;

   private StreamModeClickListener(final Podcast14648_Episode episode) {
      this.episode = episode;
   }

   /**
    * The byte argument is ignored and only sets this constructor apart from the private one.
    */
   @SuppressWarnings("unused")
   StreamModeClickListener(final Podcast14648_Episode episode, final byte flags) {
      this(episode);
   }

   public final void onClick(final View view) {
      this.episode.playWithMode(this.episode.streamMode);
   }
}
