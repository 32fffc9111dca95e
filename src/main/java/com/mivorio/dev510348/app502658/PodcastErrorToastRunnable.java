/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast on the list
 * screen.
 */
package com.mivorio.dev510348.app502658;

import android.widget.Toast;

final class PodcastErrorToastRunnable implements Runnable {
    PodcastErrorToastRunnable(Podcast14626 _podcast) {
        podcast = _podcast;
    }

    final Podcast14626 podcast;

    @Override
    public void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
