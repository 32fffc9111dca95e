package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

/**
 * Resets trackInfoShown when a dialog button is clicked, whichever button it is.
 */
final class PodcastClickClearsPlayFlag implements DialogInterface.OnClickListener {
    final Podcast14628 podcast;

    PodcastClickClearsPlayFlag(Podcast14628 podcast) {
        this.podcast = podcast;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
