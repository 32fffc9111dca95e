package com.mivorio.dev510348.app502658;

import android.view.View;

final class PodcastBlinkTask2 implements Runnable {
        final Podcast14593 a;

        PodcastBlinkTask2(Podcast14593 podcast) {
            a = podcast;
        }

        // Toggles the view on each run to make it blink
        @Override
        public final void run() {
			if (a.seekBar != null) {
				if (a.blinkVisible) {
					a.seekBar.setVisibility(View.VISIBLE);
				} else {
					a.seekBar.setVisibility(View.INVISIBLE);
				}

				// blinkVisible flips on each run to alternate visibility; nothing reposts, so each
				// blink must be scheduled by the caller.
				a.blinkVisible = !a.blinkVisible;
			}
		}
	}
