/*
 * Periodic task that copies the playback service's position to the list screen's seek bar and time
 * label. It reposts itself through the seek bar every 1000 milliseconds while the service is
 * playing.
 */
package com.mivorio.dev510348.app502658;

final class PodcastProgressUpdater3 implements Runnable {
    PodcastProgressUpdater3(Podcast14626 _podcast) {
        podcast = _podcast;
    }

    final Podcast14626 podcast;

    @Override
    public void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                // Update the seek bar
                int currentPosition = podcast.audioService.getPosition();
                // -1 means no position yet. The bar then receives -1 and the label reads 0:00. No
                // check is made of which track the service holds.
                if (currentPosition != -1) {
                    podcast.seekBar.setProgress(currentPosition);
                    Podcast14626.setCurrentTimeText(podcast, TimeFormatter.formatMillis(currentPosition));
                } else {
                    // no position available yet
                    podcast.seekBar.setProgress(currentPosition);
                    Podcast14626.setCurrentTimeText(podcast, "0:00");
                }

                if (podcast.audioService.isPlaying()) {
                    // Keep updating every second
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
                }
            }
        }
    }
}
