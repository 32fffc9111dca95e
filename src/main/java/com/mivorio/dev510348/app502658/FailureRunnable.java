package com.mivorio.dev510348.app502658;

/**
 * An asset whose tags cannot be read: Podcast14625's track info dialog shows the item's title and
 * description alone, as ResetTask does for Podcast14624.
 */
final class FailureRunnable implements Runnable {
    final Podcast14625 podcast;
    final AudioItem item;

    FailureRunnable(Podcast14625 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);
        podcast.clearTrackInfoTask();
        podcast.clearTrackInfoItem();
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.requestTrackInfoDialogLayout();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
