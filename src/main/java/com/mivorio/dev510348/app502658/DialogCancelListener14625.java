/*
 * Clears Podcast14625's showingTrackInfo flag when the dialog it is set on is cancelled, so the
 * flag no longer reports that dialog as open.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

/**
 * Cancelling Podcast14625's track info dialog, as DismissOnCancelListener for Podcast14624.
 */
final class DialogCancelListener14625 implements DialogInterface.OnCancelListener {
    final Podcast14625 podcast;

    DialogCancelListener14625(Podcast14625 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
