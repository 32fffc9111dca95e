package com.mivorio.dev510348.app502658;

import android.widget.SeekBar;

final class EpisodeSeekBarListener7 implements SeekBar.OnSeekBarChangeListener {

   // Fields
   final Podcast14630_Episode episode;

   EpisodeSeekBarListener7(Podcast14630_Episode episode) {
      // Initialize
      this.episode = episode;
   }

   // Methods
   @Override
   public final void onStopTrackingTouch(SeekBar seekbar) {
      // Nothing to do
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekbar) {
      // Nothing to do
   }

   /**
    * Only user drags act. Calls to setProgress from the progress updater arrive with fromUser
    * false and are ignored.
    */
   @Override
   public final void onProgressChanged(SeekBar seekbar, int progress,
         boolean fromUser) {
      // Check user
      if (fromUser && episode.audioService != null) {
         // Check current
         boolean isCurrent = false;
         // The player seeks only when it holds this screen's playlist on this track. Otherwise
         // only the label and the download position move.
         if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
               episode.audioService.getTrackIndex() == episode.currentTrack) {
            isCurrent = true;
         }
         // Check current
         if (isCurrent) {
            // Update player
            episode.audioService.seekTo(progress);
         }
         // Update label
         episode.setCurrentTime(TimeFormatter.formatMillis(progress));
         // Update downloader
         if (episode.cacheService != null) {
            episode.cacheService.setPosition(episode.getCurrentFileUri(), progress);
         }
      }
   }
}
