package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

/**
 * Resets showingTrackInfo when a dialog button is clicked, whichever button it is.
 */
final class DismissClickListener14629 implements DialogInterface.OnClickListener {
    final Podcast14629 podcast;

    DismissClickListener14629(Podcast14629 podcast) {
        this.podcast = podcast;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
