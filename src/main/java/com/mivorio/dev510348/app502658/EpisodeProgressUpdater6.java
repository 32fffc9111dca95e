/*
 * Refreshes the episode seek bar and elapsed label from the audio service while it is playing or
 * paused. It reposts itself on the seek bar every 1000 ms only while playing, so pausing or
 * stopping ends the loop. The position is applied only when the service holds this screen's
 * playlist at currentTrack.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeProgressUpdater6 implements Runnable {

   // Fields
   final Podcast14630_Episode episode;

   EpisodeProgressUpdater6(Podcast14630_Episode episode) {
      // Initialize
      this.episode = episode;
   }

   // Methods
   @Override
   public final void run() {
      // Check state
      if (episode.seekBar == null || episode.audioService == null) {
        // Returning here also skips the repost, so the update cycle stops.
        return;
      }
      // Check state
      if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
         // Update position
         boolean isCurrent = false;
         if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
               episode.audioService.getTrackIndex() == episode.currentTrack) {
            isCurrent = true;
         }
         if (isCurrent) {
            int position = episode.audioService.getPosition();
            // Positions of zero or below show as the start; for example, -1 sets progress 0 and
            // the label 0:00.
            if (position > 0) {
               episode.seekBar.setProgress(position);
               episode.setCurrentTime(TimeFormatter.formatMillis(position));
            } else {
               episode.seekBar.setProgress(0);
               episode.setCurrentTime("0:00");
            }
         }
         // Check state
         if (episode.audioService.isPlaying()) {
            // Update
            episode.seekBar.postDelayed(episode.positionUpdater, 1000);
         }
      }
   }
}
