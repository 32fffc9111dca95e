/*
 * Clears the showingTrackInfo flag when the attached dialog is cancelled, for example with the
 * back key.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final Podcast14624 podcast;

    DismissOnCancelListener(Podcast14624 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
