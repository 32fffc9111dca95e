/*
 * Each call closes dialog 3, clears Podcast14625's pending task and item, and opens dialog 2 with
 * freshly set fields. A null result therefore still shows the title and description.
 */
package com.mivorio.dev510348.app502658;

/**
 * Fills Podcast14625's track info fields from a file's tags for one item, then shows dialog 2, as
 * CacheStatusListener2 does for Podcast14624.
 */
final class TrackLoadCallback implements TrackMetadataListener {
    final Podcast14625 podcast;
    final AudioItem item;

    TrackLoadCallback(Podcast14625 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onTrackMetadata(TrackMetadata info) {
        podcast.removeDialog(3);
        podcast.clearTrackInfoTask();
        podcast.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year; any non-null result, TrackMetadata.empty()
        // included, supplies its own values.
        podcast.trackInfoArtist = info != null ? info.getArtist() : "";
        podcast.trackInfoAlbum = info != null ? info.getAlbum() : "";
        podcast.trackInfoYear = info != null ? info.getYear() : "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.requestTrackInfoDialogLayout();
        podcast.showingTrackInfo = true;
        podcast.clearTrackInfoItem();
        podcast.showDialog(2);
    }
}
