package com.mivorio.dev510348.app502658;

import android.view.View;

final class PodcastBlinkTask2 implements Runnable {
        final Podcast14593 podcast;

        PodcastBlinkTask2(Podcast14593 podcast) {
            this.podcast = podcast;
        }

        // Toggles the view on each run to make it blink
        @Override
        public final void run() {
			if (podcast.seekBar != null) {
				if (podcast.blinkVisible) {
					podcast.seekBar.setVisibility(View.VISIBLE);
				} else {
					podcast.seekBar.setVisibility(View.INVISIBLE);
				}

				// blinkVisible flips on each run to alternate visibility; nothing reposts, so each
				// blink must be scheduled by the caller.
				podcast.blinkVisible = !podcast.blinkVisible;
			}
		}
	}
