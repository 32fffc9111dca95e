package com.mivorio.dev510348.app502658;

import android.widget.Toast;

/**
 * Podcast14625's "getting track info" dialog with no item to fetch: it closes with the app's
 * message, as TrackInfoErrorTask does for Podcast14624.
 */
final class NoTrackRunnable14625 implements Runnable {
    private final Podcast14625 podcast;

    NoTrackRunnable14625(Podcast14625 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
