package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

/**
 * Resets showingTrackInfo when the info dialog is cancelled, so the flag tracks whether it is open.
 */
final class DismissCancelListener14629 implements DialogInterface.OnCancelListener {
    final Podcast14629 podcast;

    DismissCancelListener14629(Podcast14629 podcast) {
        this.podcast = podcast;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
