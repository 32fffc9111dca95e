package com.mivorio.dev510348.app502658;

import android.widget.TextView;

/**
 * Moves Podcast14625's seek bar and time text to the player's position, once a second while it
 * plays, as ProgressUpdater2 does for Podcast14624.
 */
final class UpdateRunnable14625 implements Runnable {
    final Podcast14625 podcast;

    UpdateRunnable14625(Podcast14625 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.audioService == null || podcast.seekBar == null) {
            return;
        }
        int position = podcast.audioService.getPosition();
        podcast.seekBar.setProgress(position);
        if (podcast.currentTimeView == null) {
            podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
        }
        if (podcast.currentTimeView != null) {
            podcast.currentTimeView.setText(position != -1 ? TimeFormatter.formatMillis(position) : "0:00");
        }
        if (podcast.audioService.isPlaying()) {
            podcast.seekBar.postDelayed(podcast.updateRunnable, 1000L);
        }
    }
}
