/*
 * Click handler for the Podcast14592 episode's play control. The play mode is read from the
 * episode when clicked, not captured at construction, so mode changes made later apply to the next
 * click.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PlayClickListener14592 implements View.OnClickListener {
        final Podcast14592_Episode episode;

        private PlayClickListener14592(Podcast14592_Episode episode) {
            this.episode = episode;
        }

        PlayClickListener14592(Podcast14592_Episode episode, byte marker) {
            this(episode);
        }

        @Override
        public final void onClick(View view) {
            // Passes the episode's current mPlayMode to startPlayback on every click.
            episode.startPlayback(episode.mPlayMode);
        }
    }
