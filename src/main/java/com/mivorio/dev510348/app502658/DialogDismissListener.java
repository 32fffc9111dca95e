/*
 * Clears the podcast's showingTrackInfo flag on any button click in the dialog, because the which
 * argument is ignored.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class DialogDismissListener
        implements DialogInterface.OnClickListener {
    final Podcast14644 podcast;

    DialogDismissListener(Podcast14644 paramPodcast14644) {
        this.podcast = paramPodcast14644;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        this.podcast.showingTrackInfo = false;
    }
}
