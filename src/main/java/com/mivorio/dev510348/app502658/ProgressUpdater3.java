/*
 * A self-reposting tick that mirrors the player position on the episode's seek bar and time label
 * every 1000 ms while playing.
 */
package com.mivorio.dev510348.app502658;

final class ProgressUpdater3 implements Runnable {
    final Podcast14643_Episode episode;

    ProgressUpdater3(Podcast14643_Episode paramPodcast14643_Episode) {
        this.episode = paramPodcast14643_Episode;
    }

    @Override
    public final void run() {
        boolean bool;
        if ((this.episode.seekBar != null) && (this.episode.audioService != null)) {
            // Returns without reposting when the player is neither playing nor paused, which ends
            // the loop.
            if ((!this.episode.audioService.isPlaying()) && (!this.episode.audioService.isPaused())) return;
            bool = false;
            if ((this.episode.playlist != null) && (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) && (this.episode.audioService.getTrackIndex() == this.episode.trackIndex)) {
                bool = true;
            }
            if (bool) {
                int i = this.episode.audioService.getPosition();
                // Non-positive positions show 0 and "0:00".
                if (i > 0) {
                    this.episode.seekBar.setProgress(i);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(i));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                }
            }
            // Reposts only while playing, so pausing ends the loop after one final update.
            if (this.episode.audioService.isPlaying()) this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
        }
    }
}
