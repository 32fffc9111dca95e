/*
 * Periodic task that moves the episode screen's seek bar and time label to the service's position
 * while the service holds this episode's track. It reposts itself through the seek bar every 1000
 * milliseconds, but only while the service is playing. A pause therefore shows one last position,
 * and the loop then stops until progressRunnable is posted again.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeProgressUpdater4 implements Runnable {
    EpisodeProgressUpdater4(Podcast14626_Episode _activity) {
        activity = _activity;
    }

    final Podcast14626_Episode activity;

    @Override
    public void run() {
        if (activity.seekBar != null && activity.audioService != null) {
            // If the service is neither playing nor paused, nothing is updated and nothing is
            // reposted.
            if (activity.audioService.isPlaying() || activity.audioService.isPaused()) {
                boolean isPlaylistPlaying = false;
                if (activity.playlist != null) {
                    Playlist servicePlaylist = activity.audioService.getPlaylist();
                    isPlaylistPlaying = activity.playlist.isSamePlaylist(servicePlaylist);
                }
                // The track matches only if the service holds this playlist and its index equals
                // currentTrackIndex.
                boolean isTrackPlaying = isPlaylistPlaying && activity.audioService.getTrackIndex() == activity.currentTrackIndex;
                if (isTrackPlaying) {
                    // Update the seek bar
                    int currentPosition = activity.audioService.getPosition();
                    // A zero or negative position shows as 0:00, with the bar at 0.
                    if (currentPosition > 0) {
                        activity.seekBar.setProgress(currentPosition);
                        activity.setCurrentTime(TimeFormatter.formatMillis(currentPosition));
                    } else {
                        activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                    }
                }
                // Reposts even while another track plays, so the loop keeps running and resumes
                // updating if this track comes back.
                if (activity.audioService.isPlaying()) {
                    // Keep updating every second
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
                }
            }
        }
    }
}
