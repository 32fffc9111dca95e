/*
 * Updates the Podcast14593 seek bar and time text from the player's position, posting
 * progressUpdater again after one second while playing. Without a seek bar it calls
 * syncServiceState instead and posts nothing.
 */
package com.mivorio.dev510348.app502658;

final class PodcastProgressUpdater2 implements Runnable {
        final Podcast14593 podcast;

        PodcastProgressUpdater2(Podcast14593 podcast) {
            this.podcast = podcast;
        }

        @Override
        public final void run() {
			if (podcast.audioService != null) {
                if (podcast.seekBar != null) {
                    int pos = podcast.audioService.getPosition();
                    // A position of -1 is passed to the bar unchanged but shown as 0:00.
                    if (pos != -1) {
						podcast.seekBar.setProgress(pos);
						podcast.setCurrentTimeText(TimeFormatter.formatMillis(pos));
                    } else {
						podcast.seekBar.setProgress(pos);
						podcast.setCurrentTimeText("0:00");
                    }

                    if (podcast.audioService.isPlaying()) {
						podcast.seekBar.postDelayed(podcast.progressUpdater, 1000);
                    }
                } else {
					podcast.syncServiceState();
                }
			}
		}

	}
