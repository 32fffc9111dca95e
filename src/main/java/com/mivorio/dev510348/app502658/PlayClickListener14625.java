package com.mivorio.dev510348.app502658;

import android.view.View;

/**
 * Podcast14625_Episode's play button: plays the track in the screen's play mode, as
 * PlayClickListener14624 does for Podcast14624_Episode.
 */
final class PlayClickListener14625 implements View.OnClickListener {
    final Podcast14625_Episode episode;

    PlayClickListener14625(Podcast14625_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(View v) {
        episode.startPlayback(episode.playbackMode);
    }
}
