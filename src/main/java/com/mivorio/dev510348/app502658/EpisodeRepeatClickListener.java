package com.mivorio.dev510348.app502658;

import android.view.View;

final class EpisodeRepeatClickListener implements View.OnClickListener {
        final Podcast14592_Episode episode;

        private EpisodeRepeatClickListener(Podcast14592_Episode episode) {
            this.episode = episode;
        }

        /**
         * The byte argument is ignored; it only selects this constructor over the private one.
         */
        EpisodeRepeatClickListener(Podcast14592_Episode episode, byte marker) {
            this(episode);
        }

        @Override
        public final void onClick(View view) {
            // Passes the episode's current streamMode to cycleRepeatMode on every click.
            episode.startPlayback(episode.mPlayMode);
        }
    }
