package com.mivorio.dev510348.app502658;

import android.view.View;

final class PlayClickListener14627 implements View.OnClickListener {
    final Podcast14627_Episode episode;

    private PlayClickListener14627(Podcast14627_Episode podcast14627_Episode) {
        this.episode = podcast14627_Episode;
    }

    // Lets the episode activity create this listener despite the private constructor.
    PlayClickListener14627(Podcast14627_Episode podcast14627_Episode, byte ignored) {
        this(podcast14627_Episode);
    }

    /**
     * Reads playMode at click time, so the value current then is passed, not one captured
     * at creation.
     */
    @Override
    public final void onClick(View view) {
        this.episode.startPlayback(this.episode.playMode);
    }
}
