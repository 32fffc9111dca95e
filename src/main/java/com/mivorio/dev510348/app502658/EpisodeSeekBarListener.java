package com.mivorio.dev510348.app502658;

import android.widget.SeekBar;

final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final Podcast14648_Episode episode;

   EpisodeSeekBarListener(final Podcast14648_Episode episode) {
      this.episode = episode;
   }

   /**
    * Only user drags act here. The player seeks only when this screen's track is the one loaded.
    * The time label and the download position follow the thumb either way.
    */
   public final void onProgressChanged(final SeekBar view, final int value, final boolean fromUser) {
      if (fromUser && this.episode.audioService != null) {
         boolean activePlaylist = this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
         boolean activeTrack = activePlaylist && this.episode.audioService.getTrackIndex() == this.episode.currentTrack;
         if (activeTrack) {
            this.episode.audioService.seekTo(value);
         }

         this.episode.setCurrentTimeText(TimeFormatter.formatMillis(value));
         if (this.episode.cacheService != null) {
            this.episode.cacheService.setPosition(this.episode.getCurrentFileUrl(), value);
         }
      }

   }

   public final void onStartTrackingTouch(final SeekBar view) {
   }

   public final void onStopTrackingTouch(final SeekBar view) {
   }
}
