/*
 * Copies the audio service's position into the Podcast14630 seek bar and time label. While
 * playing, it schedules pendingRunnable again after one second.
 */
package com.mivorio.dev510348.app502658;

final class ListProgressRunnable
    implements Runnable
{

    public final void run()
    {
        if(podcast.audioService != null)
        {
            if(podcast.seekBar != null)
            {
                int position = podcast.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows "0:00"
                // instead of a formatted time.
                if(position != -1)
                {
                    podcast.seekBar.setProgress(position);
                    Podcast14630.setCurrentTime(podcast, TimeFormatter.formatMillis(position));
                } else
                {
                    podcast.seekBar.setProgress(position);
                    Podcast14630.setCurrentTime(podcast, "0:00");
                }
                // podcast.pendingRunnable is posted after 1000 ms only while playing. Otherwise no
                // further update is scheduled from here.
                if(podcast.audioService.isPlaying())
                    podcast.seekBar.postDelayed(podcast.pendingRunnable, 1000L);
            } else
{
                // Without a seek bar nothing is done.
            }
        }
    }

    ListProgressRunnable(Podcast14630 podcast14630)
    {
        podcast = podcast14630;
    }

    private final Podcast14630 podcast;
}
