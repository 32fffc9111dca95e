/*
 * Copies the player's position to the seek bar and time text of a Podcast14628 screen. While
 * playing it reposts pendingRunnable after 1000 ms, so the display refreshes once a second until
 * playback stops or the player or seek bar is gone.
 */
package com.mivorio.dev510348.app502658;

final class PodcastProgressRunnable implements Runnable {
    final Podcast14628 podcast;

    PodcastProgressRunnable(Podcast14628 podcast14628) {
        this.podcast = podcast14628;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // A position of -1 is shown as 0:00 text, while the raw value still goes to the
                // seek bar.
                if (position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTime("0:00");
                }
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.pendingRunnable, 1000);
                    return;
                }
                return;
            }
        }
    }
}
