/*
 * Reacts to the user dragging an episode's seek bar. It seeks the playback service when the
 * service is on this episode, updates the time label, and stores the new position in the cache for
 * the current item.
 */
package com.mivorio.dev510348.app502658;

import android.widget.SeekBar;

final class SeekBarChangeListener2
  implements SeekBar.OnSeekBarChangeListener
{
  final Podcast14644_Episode episode;
  
  SeekBarChangeListener2(Podcast14644_Episode episode)
  {
    this.episode = episode;
  }
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Changes made by code, such as setProgress from the progress updater, arrive with fromUser
    // false and are ignored, as is any change while no playback service is bound.
    if ((fromUser) && (this.episode.audioService != null))
    {
      boolean isSelectedPlaylist = false;
      if (this.episode.playlist != null) {
        isSelectedPlaylist = this.episode.playlist.sameAs(this.episode.audioService.getPlaylist());
      }
      boolean isSelectedEpisode = false;
      if ((isSelectedPlaylist) && (this.episode.audioService.getCurrentIndex() == this.episode.episodeIndex)) {
        isSelectedEpisode = true;
      }
      // Only the episode the service is playing is seeked. The time label and the cache position
      // follow the bar either way.
      if (isSelectedEpisode) {
        this.episode.audioService.seekTo(progress);
      }
      this.episode.setCurrentTime(TimeFormatter.format(progress));
      if (this.episode.audioCacheService != null)
      {
        String itemName = this.episode.getCurrentItemName();
        this.episode.audioCacheService.setPosition(itemName, progress);
      }
    }
  }
  
  /**
   * Touch start and stop need no handling, because every change arrives through onProgressChanged.
   */
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
