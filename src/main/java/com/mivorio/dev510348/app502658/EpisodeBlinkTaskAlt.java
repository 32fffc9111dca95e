package com.mivorio.dev510348.app502658;

import android.view.View;

final class EpisodeBlinkTaskAlt implements Runnable {
        final Podcast14593_Episode episode;

        EpisodeBlinkTaskAlt(Podcast14593_Episode episode) {
            this.episode = episode;
        }

        // Toggles the time text on each run to make it blink
        @Override
        public final void run() {
            if (episode.currentTimeText != null) {
                if (episode.blinkVisible) {
                    episode.currentTimeText.setVisibility(View.VISIBLE);
                } else {
                    episode.currentTimeText.setVisibility(View.INVISIBLE);
                }

                // blinkVisible is the blink phase here. The next run shows the text if this one hid
                // it, and nothing reposts the task.
                episode.blinkVisible = !episode.blinkVisible;
            }
        }
    }
