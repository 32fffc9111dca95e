package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Starts playback of the track in the episode's preferred mode when clicked.
 */
final class PlayClickListener14624 implements View.OnClickListener {
    final Podcast14624_Episode episode;

    private PlayClickListener14624(Podcast14624_Episode episode) {
        this.episode = episode;
    }

    /**
     * Constructs a play click listener.
     *
     * @param podcast Enclosing activity.
     * @param synth   Marker parameter; not used.
     */
    PlayClickListener14624(Podcast14624_Episode podcast, @SuppressWarnings("unused") byte synth) {
        // The byte argument is ignored; it only gives this constructor a signature distinct from
        // the private one.
        this(podcast);
    }

    @Override
    public void onClick(View v) {
        // preferredMode is read at click time, not when the listener is built.
        Podcast14624_Episode.beginPlayback(episode, episode.preferredMode);
    }
}
