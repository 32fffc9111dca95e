package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

/**
 * Resets showingTrackInfo when the info dialog is cancelled, so the flag tracks whether it is open.
 */
final class DismissCancelListener14628 implements DialogInterface.OnCancelListener {
    final Podcast14628 podcast;

    DismissCancelListener14628(Podcast14628 podcast) {
        this.podcast = podcast;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
