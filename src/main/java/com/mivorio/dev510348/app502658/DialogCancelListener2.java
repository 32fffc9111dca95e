/*
 * Clears the podcast's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Podcast14644 podcast;

    DialogCancelListener2(Podcast14644 paramPodcast14644) {
        this.podcast = paramPodcast14644;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
