/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a long toast. All other
 * track-info state is left unchanged.
 */
package com.mivorio.dev510348.app502658;

import android.widget.Toast;

final class PodcastTrackInfoErrorToast implements Runnable {
    final Podcast14628 podcast;

    PodcastTrackInfoErrorToast(Podcast14628 podcast) {
        this.podcast = podcast;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
