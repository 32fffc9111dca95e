package com.mivorio.dev510348.app502658;

import android.view.View;

final class EpisodePlayClickListener2 implements View.OnClickListener {
        final Podcast14592_Episode episode;

        private EpisodePlayClickListener2(Podcast14592_Episode episode) {
            this.episode = episode;
        }

        /**
         * The byte argument is ignored; it only selects this constructor over the private one.
         */
        EpisodePlayClickListener2(Podcast14592_Episode episode, byte marker) {
            this(episode);
        }

        @Override
        public final void onClick(View v) {
            episode.pausePlayback();
        }
    }
