/*
 * Forwards each click to the episode's startPlayback, passing playMode as read at click time
 * rather than at construction.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PlayClickListener14628 implements View.OnClickListener {
    final Podcast14628_Episode episode;

    private PlayClickListener14628(Podcast14628_Episode episode) {
        this.episode = episode;
    }

    PlayClickListener14628(Podcast14628_Episode episode, byte b) {
        this(episode);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.episode.startPlayback(this.episode.playMode);
    }
}
