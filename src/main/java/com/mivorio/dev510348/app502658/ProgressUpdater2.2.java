/*
 * Updates an episode's seek bar and time label while the service is playing or paused, but only
 * when the service's current index is this episode in the same playlist. It reposts
 * progressUpdater every second while playing, even when another episode is playing.
 */
package com.mivorio.dev510348.app502658;

final class ProgressUpdater2
  implements Runnable
{
  final Podcast14644_Episode episode;
  
  ProgressUpdater2(Podcast14644_Episode episode)
  {
    this.episode = episode;
  }
  
  @Override
  public final void run()
  {
    if ((this.episode.seekBar != null) && (this.episode.audioService != null) && ((this.episode.audioService.isPlaying()) || (this.episode.audioService.isPaused())))
    {
      boolean isSelectedPlaylist = false;
      if (this.episode.playlist != null) {
        isSelectedPlaylist = this.episode.playlist.sameAs(this.episode.audioService.getPlaylist());
      }
      boolean isSelectedEpisode = false;
      if ((isSelectedPlaylist) && (this.episode.audioService.getCurrentIndex() == this.episode.episodeIndex)) {
        isSelectedEpisode = true;
      }
      if (isSelectedEpisode)
      {
        int position = this.episode.audioService.getPosition();
        // Zero and negative positions both show "0:00", with the bar at 0.
        if (position > 0)
        {
          this.episode.seekBar.setProgress(position);
          this.episode.setCurrentTime(TimeFormatter.format(position));
        }
        else
        {
          this.episode.seekBar.setProgress(0);
          this.episode.setCurrentTime("0:00");
        }
      }
      // A paused service gets one refresh but no repost.
      if (this.episode.audioService.isPlaying()) {
        this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
      }
    }
  }
}
