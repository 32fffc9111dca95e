/*
 * Moves the episode seek bar and elapsed time to the player position, reposting itself once a
 * second while the player is playing.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeProgressUpdater3 implements Runnable {
    final Podcast14624_Episode episode;

    EpisodeProgressUpdater3(Podcast14624_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        // Returns without reposting, so the update loop stops until something posts it again.
        if (episode.seekBar == null || episode.audioService == null) {
            return;
        }
        if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
            boolean is_active_track = false;
            if (episode.playlist != null) {
                if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {
                    if (episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
                        is_active_track = true;
                    }
                }
            }
            // The bar and text move only when the player is on this playlist and index; for
            // another track the loop still continues while playing.
            if (is_active_track) {
                int currentTime = episode.audioService.getPosition();
                // Zero or negative positions show as 0 and "0:00".
                if (currentTime > 0) {
                    episode.seekBar.setProgress(currentTime);
                    episode.setCurrentTimeText(TimeFormatter.formatMillis(currentTime));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTimeText("0:00");
                }
            }
            if (episode.audioService.isPlaying()) {
                // Posts episode.progressUpdater, not this instance, so pausing ends the loop after
                // one last update.
                episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
            }
        }
    }
}
