/*
 * Moves the list screen's seek bar and time text to the player position, reposting the activity's
 * listRunnable every second while the player is playing.
 */
package com.mivorio.dev510348.app502658;

final class ProgressUpdater2 implements Runnable {
    final Podcast14624 podcast;

    ProgressUpdater2(Podcast14624 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.audioService == null) {
            return;
        }
        // Returns without reposting, so the loop stops until it is posted again.
        if (podcast.seekBar == null) {
            // Seek bar not set up yet.
            Podcast14624.logw();
            return;
        }
        int pos = podcast.audioService.getPosition();
        // A position of -1 shows "0:00" as the time text.
        if (pos != -1) {
            podcast.seekBar.setProgress(pos);
            podcast.setCurrentTimeText(TimeFormatter.formatMillis(pos));
        } else {
            podcast.seekBar.setProgress(pos);
            podcast.setCurrentTimeText("0:00");
        }
        if (podcast.audioService.isPlaying()) {
            // Posts listRunnable, so the loop continues only while isPlaying holds at each run.
            podcast.seekBar.postDelayed(podcast.listRunnable, 1000L);
        }
    }
}
