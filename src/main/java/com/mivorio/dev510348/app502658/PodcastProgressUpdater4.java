/*
 * Moves the podcast screen's seek bar and time label to the player's position. It reposts
 * activityRunnable after 1000 ms while playing, and stops when the player is not playing, not
 * bound, or the seek bar is null.
 */
package com.mivorio.dev510348.app502658;

final class PodcastProgressUpdater4 implements Runnable {
    final Podcast14629 podcast;

    PodcastProgressUpdater4(Podcast14629 podcast) {
        this.podcast = podcast;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows "0:00".
                if (position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.currentTimeView.setText(TimeFormatter.formatMillis(position));
                } else {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.currentTimeView.setText("0:00");
                }
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.activityRunnable, 1000);
                    return;
                }
                return;
            }
            // Without a progress bar nothing is updated or reposted.
        }
    }
}
