/*
 * Copies the player's position into a Podcast14649 screen's seek bar and elapsed label. It is
 * rescheduled through the screen's updateRunnable field.
 */
package com.mivorio.dev510348.app502658;

final class PlaylistProgressRunnable implements Runnable {
   final Podcast14649 podcast;

   PlaylistProgressRunnable(final Podcast14649 podcast) {
      this.podcast = podcast;
   }

   /**
    * Without a seek bar this does nothing. Position -1 shows as 0:00, and
    * updateRunnable is reposted each second only while playing.
    */
   public final void run() {
      if (this.podcast.audioService != null) {
         if (this.podcast.seekBar != null) {
            int position = this.podcast.audioService.getPosition();
            // For -1, setProgress still receives -1; only the label changes, to "0:00".
            if (position != -1) {
               this.podcast.seekBar.setProgress(position);
               Podcast14649.setElapsedText(this.podcast, TimeFormatter.formatMillis(position));
            } else {
               this.podcast.seekBar.setProgress(position);
               Podcast14649.setElapsedText(this.podcast, "0:00");
            }

            if (this.podcast.audioService.isPlaying()) {
               // A player that is not playing gets one update and no repost, which stops the
               // cycle.
               this.podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000L);
            }
         }
      }

   }
}
