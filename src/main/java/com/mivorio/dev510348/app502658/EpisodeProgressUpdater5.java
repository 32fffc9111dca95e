/*
 * Moves the episode seek bar and time label to the player's position. It reposts
 * episode.progressUpdater after 1000 ms only while the player is playing, so the loop ends once
 * playback pauses or stops.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeProgressUpdater5 implements Runnable {
    final Podcast14628_Episode episode;

    EpisodeProgressUpdater5(Podcast14628_Episode episode) {
        this.episode = episode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            boolean isCurrentTrack = true;
            boolean ownPlaylist = this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
            // Only the track this screen shows moves the bar. Another track or playlist leaves the
            // bar alone, but the loop keeps rescheduling while playing.
            if (!ownPlaylist || this.episode.audioService.getTrackIndex() != this.episode.currentTrackIndex) {
                isCurrentTrack = false;
            }
            if (isCurrentTrack) {
                int position = this.episode.audioService.getPosition();
                // A position of zero or below shows progress 0 and "0:00"; for example, a reported
                // -1 gives 0 and "0:00".
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                }
            }
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
            }
        }
    }
}
