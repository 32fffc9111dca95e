/*
 * Removes dialog 3 and shows a long toast, using the activity as context, saying track info could
 * not be fetched.
 */
package com.mivorio.dev510348.app502658;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

    private final Podcast14624 podcast;

    TrackInfoErrorTask(Podcast14624 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
