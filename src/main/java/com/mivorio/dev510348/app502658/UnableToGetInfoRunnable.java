/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched;
 * pendingTrackTask and the info fields are left unchanged.
 */
package com.mivorio.dev510348.app502658;

import android.widget.Toast;

final class UnableToGetInfoRunnable
        implements Runnable {
    final Podcast14644 podcast;

    UnableToGetInfoRunnable(Podcast14644 paramPodcast14644) {
        this.podcast = paramPodcast14644;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
