/*
 * Turns user drags of the Podcast14629_Episode seek bar into player seeks and saved cache
 * positions. Changes made in code, such as setProgress calls from the progress runnable, arrive
 * with fromUser false and are ignored.
 */
package com.mivorio.dev510348.app502658;

import android.widget.SeekBar;

final class EpisodeSeekBarListener6
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    EpisodeSeekBarListener6(Podcast14629_Episode podcastEpisode)
    {
        episode = podcastEpisode;
    }

    /**
     * Only user drags act. The player seeks only when the service holds this playlist at this
     * screen's track; the time label and cache position update either way.
     */
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // Without a bound audio service the drag is ignored entirely, including the time label and
        // the cache position.
        if(fromUser && episode.audioService != null)
        {
            boolean isCurrentTrack;
            if(episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))
                isCurrentTrack = true;
            else
                isCurrentTrack = false;
            if(isCurrentTrack && episode.audioService.getTrackIndex() == episode.currentTrack)
                isCurrentTrack = true;
            else
                isCurrentTrack = false;
            if(isCurrentTrack)
                episode.audioService.seekTo(progress);
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            // The dragged position is stored under getCurrentUri() even when the player is on
            // another track, so the cache keeps this screen's chosen position.
            if(episode.audioCacheService != null)
                episode.audioCacheService.setPosition(episode.getCurrentUri(), progress);
        }
    }

    /**
     * Touch start and stop need no handling, because each change is applied in onProgressChanged
     * as it arrives.
     */
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    private final Podcast14629_Episode episode;
}
