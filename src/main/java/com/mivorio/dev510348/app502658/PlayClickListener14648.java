/*
 * On click, starts playback with the playMode value the episode screen holds at that moment.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PlayClickListener14648 implements View.OnClickListener {
   final Podcast14648_Episode episode;

   private PlayClickListener14648(final Podcast14648_Episode episode) {
      this.episode = episode;
   }

   /**
    * The byte argument is unused; this constructor just delegates to the private one.
    */
   @SuppressWarnings("unused")
   PlayClickListener14648(final Podcast14648_Episode episode, final byte flags) {
      this(episode);
   }

   public final void onClick(final View view) {
      this.episode.playWithMode(this.episode.playMode);
   }
}
