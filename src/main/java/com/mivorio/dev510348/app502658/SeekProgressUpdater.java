/*
 * A once-a-second loop that copies the player position to the podcast screen's seek bar and time
 * label.
 */
package com.mivorio.dev510348.app502658;

final class SeekProgressUpdater implements Runnable {
    final Podcast14644 podcast;

    SeekProgressUpdater(Podcast14644 paramPodcast14644) {
        this.podcast = paramPodcast14644;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null)
            if (this.podcast.timeSeekBar != null) {
                int i = this.podcast.audioService.getPosition();
                // A position of -1 shows "0:00", while the bar still receives -1 as its progress.
                if (i != -1) {
                    this.podcast.timeSeekBar.setProgress(i);
                    this.podcast.currentTimeView.setText(TimeFormatter.formatMillis(i));
                } else {
                    this.podcast.timeSeekBar.setProgress(i);
                    this.podcast.currentTimeView.setText("0:00");
                }
                // Reposts updateRunnable only while playing, so the loop stops once playback
                // stops.
                if (this.podcast.audioService.isPlaying()) this.podcast.timeSeekBar.postDelayed(this.podcast.updateRunnable, 1000L);
            }
    }
}
