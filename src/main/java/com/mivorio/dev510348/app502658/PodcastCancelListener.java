/*
 * Clears the list screen's showingTrackInfo flag when the dialog it is attached to is cancelled,
 * for example with the back key.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class PodcastCancelListener implements DialogInterface.OnCancelListener {
    PodcastCancelListener(Podcast14626 _podcast) {
        podcast = _podcast;
    }

    final Podcast14626 podcast;

    @Override
    public void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
