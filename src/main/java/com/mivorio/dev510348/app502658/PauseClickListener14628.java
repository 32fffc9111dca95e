/*
 * Forwards each click on the attached view to the episode's pausePlayback(). The clicked view
 * itself is not used.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;

final class PauseClickListener14628 implements View.OnClickListener {
    final Podcast14628_Episode episode;

    private PauseClickListener14628(Podcast14628_Episode episode) {
        this.episode = episode;
    }

    PauseClickListener14628(Podcast14628_Episode episode, byte b) {
        this(episode);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
