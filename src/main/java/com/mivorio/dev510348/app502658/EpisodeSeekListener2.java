/*
 * Handles user moves of the episode seek bar. It seeks the player only when the player is on this
 * episode's playlist and track, then updates the time label and the cached position.
 */
package com.mivorio.dev510348.app502658;

import android.widget.SeekBar;

final class EpisodeSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Podcast14643_Episode episode;

    EpisodeSeekListener2(Podcast14643_Episode paramPodcast14643_Episode) {
        this.episode = paramPodcast14643_Episode;
    }

    @Override
    public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
        // Ignores programmatic setProgress calls, where fromUser is false, and does nothing while
        // no audio service is bound.
        if ((paramBoolean) && (this.episode.audioService != null)) {
            // Only seek the service when it is playing this episode's track
            boolean bool = false;
            if ((this.episode.playlist != null) && (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) && (this.episode.audioService.getTrackIndex() == this.episode.trackIndex)) {
                bool = true;
            }
            if (bool) this.episode.audioService.seekTo(paramInt);
            this.episode.setCurrentTime(TimeFormatter.formatMillis(paramInt));
            // Records the new position against the current file even when the player was not
            // seeked.
            if (this.episode.cacheService != null) this.episode.cacheService.setPosition(this.episode.getCurrentFile(), paramInt);
        }
    }

    /**
     * Start and stop of touch tracking need no action; all work happens per progress change.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar paramSeekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar paramSeekBar) {
    }
}
