/*
 * Receives track metadata for one playlist item, fills the activity's track-info fields from it
 * and the item, marks the dialog as showing and shows dialog 2.
 */
package com.mivorio.dev510348.app502658;

final class CacheStatusListener2 implements TrackMetadataListener {
    final Podcast14624 podcast;
    final AudioItem item;

    CacheStatusListener2(Podcast14624 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onTrackMetadata(TrackMetadata info) {
        // Dialog 3 is removed and the pending task cleared before the fields are filled.
        podcast.removeDialog(3);
        podcast.clearTrackInfoTask();

        podcast.trackInfoTitle = item.getTitle();
        // Null info gives empty artist, album and year; title and description come from the item
        // in both cases.
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // This metadata path never fills the shoutcast field.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        podcast.requestTrackInfoDialogLayout();

        // Mark that we're showing the dialog
        podcast.showingTrackInfo = true;

        podcast.clearTrackInfoItem();

        // Present the track info dialog
        podcast.showDialog(2);
    }
}
