/*
 * Handles drags on the episode screen's seek bar. The service seeks only when it holds this
 * episode's track, while the time label and the cache's saved position follow the thumb either
 * way. The progress updater's own setProgress calls arrive with fromUser false, so they neither
 * seek nor save.
 */
package com.mivorio.dev510348.app502658;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    SeekListener(Podcast14626_Episode _activity) {
        activity = _activity;
    }

    final Podcast14626_Episode activity;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
        // Only react to changes made by the user
        if (fromUser && activity.audioService != null) {
            boolean isPlaylistPlaying = false;
            if (activity.playlist != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                isPlaylistPlaying = activity.playlist.isSamePlaylist(servicePlaylist);
            }
            // For example, with the service on track 2 of this playlist, dragging on episode 3
            // changes only the label and the saved position.
            boolean isTrackPlaying = isPlaylistPlaying && activity.audioService.getTrackIndex() == activity.currentTrackIndex;
            if (isTrackPlaying) {
                // seek only when this track is the one loaded in the service
                activity.audioService.seekTo(progressValue);
            }
            // Updated even when nothing is playing, so the label previews the chosen position.
            activity.setCurrentTime(TimeFormatter.formatMillis(progressValue));

            // save the position
            if (activity.audioCacheService != null) {
                // Saved per URI on every change during a drag, so the stored value ends where the
                // thumb stops. CacheServiceConnection3 restores this value.
                activity.audioCacheService.setPosition(activity.getCurrentUri(), progressValue);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // do nothing
    }
}
