/*
 * Refreshes the podcast's seek bar and current-time label from the playback position, then reposts
 * updateRunnable on the seek bar one second later while the service is playing. Without a service
 * or a seek bar it does nothing and does not reschedule.
 */
package com.mivorio.dev510348.app502658;

final class PodcastProgressUpdater6
  implements Runnable
{
  final Podcast14648 podcast;
  
  PodcastProgressUpdater6(Podcast14648 podcast)
  {
    this.podcast = podcast;
  }
  
  @Override
  public final void run()
  {
    if (this.podcast.audioService != null)
    {
      if (this.podcast.positionSeekBar != null)
      {
        int position = this.podcast.audioService.getPosition();
        // A position of -1 shows "0:00" as the time, while the bar still receives -1.
        if (position != -1)
        {
          this.podcast.positionSeekBar.setProgress(position);
          this.podcast.currentTimeText.setText(TimeFormatter.formatMillis(position));
        }
        else
        {
          this.podcast.positionSeekBar.setProgress(position);
          this.podcast.currentTimeText.setText("0:00");
        }
        if (this.podcast.audioService.isPlaying()) {
          // Rescheduling stops as soon as the service is not playing, so a later start must post
          // the runnable again.
          this.podcast.positionSeekBar.postDelayed(this.podcast.updateRunnable, 1000L);
        }
      }
      else
      {
        // Without a seek bar, nothing is done.
      }
    }
  }
}
