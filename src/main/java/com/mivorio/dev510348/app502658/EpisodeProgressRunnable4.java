/*
 * Refreshes the Podcast14629_Episode seek bar and time label from the audio service's position. It
 * reposts itself every second while playback continues.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeProgressRunnable4
    implements Runnable
{
    EpisodeProgressRunnable4(Podcast14629_Episode podcastEpisode)
    {
        episode = podcastEpisode;
    }

    public final void run()
    {
        if(episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused()))
        {
            boolean isCurrentTrack;
            int position;
            if(episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))
                isCurrentTrack = true;
            else
                isCurrentTrack = false;
            // The position is shown only when the service holds this playlist and its track index
            // equals this screen's currentTrack; otherwise the bar is left as it is.
            if(isCurrentTrack && episode.audioService.getTrackIndex() == episode.currentTrack)
                isCurrentTrack = true;
            else
                isCurrentTrack = false;
            if(isCurrentTrack)
            {
                position = episode.audioService.getPosition();
                // Zero or negative positions show 0 and "0:00". Positive values are set on the bar
                // as they are and formatted by TimeFormatter.formatMillis for the label.
                if(position > 0)
                {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
                } else
                {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            // The runnable is reposted after 1000 ms only while playing, so pausing ends the loop
            // after one last update.
            if(episode.audioService.isPlaying())
                episode.seekBar.postDelayed(episode.progressRunnable, 1000L);
        }
    }

    private final Podcast14629_Episode episode;
}
