package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

/**
 * Resets showingTrackInfo when a dialog button is clicked, whichever button it is.
 */
final class DismissClickListener14628 implements DialogInterface.OnClickListener {
    final Podcast14628 podcast;

    DismissClickListener14628(Podcast14628 podcast) {
        this.podcast = podcast;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
