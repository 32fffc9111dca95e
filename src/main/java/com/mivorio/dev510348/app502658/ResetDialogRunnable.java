/*
 * Replaces dialog 3 with dialog 2, filled from the item's title and description only; artist,
 * album, year and stream fields are blanked.
 */
package com.mivorio.dev510348.app502658;

final class ResetDialogRunnable
        implements Runnable {
    final Podcast14644 podcast;
    final AudioItem item;

    ResetDialogRunnable(Podcast14644 paramPodcast14644, AudioItem paramAudioItem) {
        this.podcast = paramPodcast14644;
        this.item = paramAudioItem;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        // Clearing the task makes a later cancel in TaskCancelListener find nothing to cancel.
        this.podcast.pendingTrackTask = null;
        this.podcast.trackInfoItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // Reset so that ScrollRestoreRunnable scrolls the new dialog to its top.
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
