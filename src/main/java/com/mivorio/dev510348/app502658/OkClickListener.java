package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

/**
 * OK on Podcast14625's track info dialog, as DismissOnClickListener for Podcast14624.
 */
final class OkClickListener implements DialogInterface.OnClickListener {
    final Podcast14625 podcast;

    OkClickListener(Podcast14625 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
