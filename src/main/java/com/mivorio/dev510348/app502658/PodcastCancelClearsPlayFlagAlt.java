package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

/**
 * Resets trackInfoShown when the info dialog is cancelled, so the flag tracks whether it is open.
 */
final class PodcastCancelClearsPlayFlagAlt implements DialogInterface.OnCancelListener {
    final Podcast14629 podcast;

    PodcastCancelClearsPlayFlagAlt(Podcast14629 podcast) {
        this.podcast = podcast;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
