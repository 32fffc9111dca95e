/*
 * Updates an episode's seek bar and time text from the player, but only when the player is on this
 * episode's playlist and track. While playing, it reposts progressRunnable every second.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeProgressRunnable3 implements Runnable {
    final Podcast14627_Episode episode;

    EpisodeProgressRunnable3(Podcast14627_Episode podcast14627_Episode) {
        this.episode = podcast14627_Episode;
    }

    @Override
    public final void run() {
        // Nothing runs, and no repost is made, when the seek bar or player is missing or the
        // player is neither playing nor paused.
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            boolean isCurrent;
            if (this.episode.playlist == null || !this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
                isCurrent = false;
            } else {
                isCurrent = true;
            }
            // Both the playlist and the track index must match. For example, the same playlist
            // with the player on track 2 and trackIndex 1 gives false.
            if (isCurrent && this.episode.audioService.getTrackIndex() == this.episode.trackIndex) {
                isCurrent = true;
            } else {
                isCurrent = false;
            }
            if (isCurrent) {
                int position = this.episode.audioService.getPosition();
                // Zero or negative positions show 0 on the seek bar and 0:00 as text.
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                }
            }
            // The repost also happens for a track that is not current, so the loop keeps running
            // while anything plays.
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.progressRunnable, 1000);
            }
        }
    }
}
