/*
 * Copies the player's position into an episode screen's seek bar and time label, then reposts the
 * screen's progressUpdater every second while playback continues. A paused player gets a single
 * update with no repost, which ends the cycle.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeProgressRunnable14648 implements Runnable {
   final Podcast14648_Episode episode;

   EpisodeProgressRunnable14648(final Podcast14648_Episode episode) {
      this.episode = episode;
   }

   public final void run() {
      // Does nothing unless the seek bar and the player exist and the player is playing or paused.
      if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
         boolean activePlaylist = this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
         // The position is shown only when this screen's track is the one the player has loaded.
         // The repost below still happens for other tracks while the player is playing.
         boolean activeTrack = activePlaylist && this.episode.audioService.getTrackIndex() == this.episode.currentTrack;
         if (activeTrack) {
            int position = this.episode.audioService.getPosition();
            // A position of zero or less shows the bar at 0 with the label "0:00".
            if (position > 0) {
               this.episode.seekBar.setProgress(position);
               this.episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
            } else {
               this.episode.seekBar.setProgress(0);
               this.episode.setCurrentTimeText("0:00");
            }
         }

         if (this.episode.audioService.isPlaying()) {
            // Reposts the screen's shared progressUpdater field rather than this instance, one
            // second later.
            this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
         }
      }

   }
}
