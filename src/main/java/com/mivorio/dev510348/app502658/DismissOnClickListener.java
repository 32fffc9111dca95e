/*
 * Clears showingTrackInfo on any button click of the attached dialog; which is ignored, so every
 * button acts the same.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    final Podcast14624 podcast;

    DismissOnClickListener(Podcast14624 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
