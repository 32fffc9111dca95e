/*
 * On a button click in its dialog, clears showingTrackInfo. The button index is ignored, so every
 * button has the same effect.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class PodcastDismissListener implements DialogInterface.OnClickListener {
    PodcastDismissListener(Podcast14626 _podcast) {
        podcast = _podcast;
    }

    final Podcast14626 podcast;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
