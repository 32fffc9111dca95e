package com.mivorio.dev510348.app502658;

final class PodcastProgressUpdater2 implements Runnable {
        final Podcast14593 a;

        PodcastProgressUpdater2(Podcast14593 podcast) {
            a = podcast;
        }

        @Override
        public final void run() {
			if (a.audioService != null) {
                if (a.seekBar != null) {
                    int pos = a.audioService.getPosition();
                    // -1 means no position: the label shows 0:00 while the bar gets the raw value.
                    if (pos != -1) {
						a.seekBar.setProgress(pos);
						a.setCurrentTimeText(TimeFormatter.formatMillis(pos));
                    } else {
						a.seekBar.setProgress(pos);
						a.setCurrentTimeText("0:00");
                    }

                    // Reposts every second only while playing.
                    if (a.audioService.isPlaying()) {
						a.seekBar.postDelayed(a.progressUpdater, 1000);
                    }
                } else {
					// Without the progress view it resyncs with the service instead, and does not
					// repost.
					a.syncServiceState();
                }
			}
		}

	}
