package com.mivorio.dev510348.app502658;

import android.view.View;

final class EpisodeBlinkTask2 implements Runnable {
        final Podcast14592_Episode episode;

        EpisodeBlinkTask2(Podcast14592_Episode episode) {
            this.episode = episode;
        }

        // Toggles the time view on each run to make it blink
        @Override
        public final void run() {
            if (episode.mCurrentTimeTextView != null) {
                if (episode.blinkVisible) {
                    episode.mCurrentTimeTextView.setVisibility(View.VISIBLE);
                } else {
                    episode.mCurrentTimeTextView.setVisibility(View.INVISIBLE);
                }
                // blinkVisible is the blink phase here. The next run shows the view if this one hid
                // it, and nothing reposts the task.
                episode.blinkVisible = !episode.blinkVisible;
            }
        }
    }
