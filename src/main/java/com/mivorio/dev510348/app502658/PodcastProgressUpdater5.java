package com.mivorio.dev510348.app502658;

/**
 * Updates the seek bar and elapsed text, reposting every 1000 ms while playing. Without a seek bar
 * it does nothing and does not repost.
 */
final class PodcastProgressUpdater5 implements Runnable {
   // Fields
   final Podcast14643 podcast;
   
   PodcastProgressUpdater5(Podcast14643 podcast) {
      this.podcast = podcast;
   }
   
   public final void run() {
      // Check state
      if (podcast.audioService == null) {
        return;
      }
      // Check state
      if (podcast.positionSeekBar != null) {
         // Update position
         int position = podcast.audioService.getPosition();
         // A position of -1 still goes to the bar, but the text shows 0:00.
         if (position != -1) {
            podcast.positionSeekBar.setProgress(position);
            Podcast14643.setCurrentTimeText(podcast, Podcast14643.formatTime(position));
         } else {
            podcast.positionSeekBar.setProgress(position);
            Podcast14643.setCurrentTimeText(podcast, "0:00");
         }
         // Check playing
         if (podcast.audioService.isPlaying()) {
            // Update
            podcast.positionSeekBar.postDelayed(podcast.pendingRunnable, 1000);
         }
      } else {
         // Cleanup
      }
   }
}
