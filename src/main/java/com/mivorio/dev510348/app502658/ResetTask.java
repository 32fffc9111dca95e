/*
 * Shows the track-info dialog with only the item's title and description, after removing dialog 3
 * and clearing the pending task and item.
 */
package com.mivorio.dev510348.app502658;

final class ResetTask implements Runnable {

    final Podcast14624 podcast;
    final AudioItem item;

    ResetTask(Podcast14624 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        podcast.clearTrackInfoTask();
        // The item is cleared first, since only the captured item is needed from here on.
        podcast.clearTrackInfoItem();

        podcast.trackInfoTitle = item.getTitle();
        // Artist, album, year and stream block are left blank on this path.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        podcast.requestTrackInfoDialogLayout();

        // Mark that we're showing the dialog
        podcast.showingTrackInfo = true;

        // Present the track info dialog
        podcast.showDialog(2);
    }
}
