/*
 * Takes track metadata for one item and closes dialog 3, clearing the running task. It copies the
 * item's title and description, plus artist, album and year from the metadata, into the podcast's
 * track fields. Then it sets showingTrackInfo and opens dialog 2.
 */
package com.mivorio.dev510348.app502658;

final class PodcastTrackInfoCallbackAlt implements TrackMetadataListener {
    final AudioItem item;
    final Podcast14629 podcast;

    PodcastTrackInfoCallbackAlt(Podcast14629 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override // com.mivorio.dev510348.app502658.TrackMetadataListener
    public final void onTrackMetadata(TrackMetadata cacheInfo) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        this.podcast.trackTitle = this.item.getTitle();
        // Null metadata blanks artist, album and year, and the stream status text is blank on both
        // paths.
        if (cacheInfo != null) {
            this.podcast.trackArtist = cacheInfo.getArtist();
            this.podcast.trackAlbum = cacheInfo.getAlbum();
            this.podcast.trackYear = cacheInfo.getYear();
        } else {
            this.podcast.trackArtist = "";
            this.podcast.trackAlbum = "";
            this.podcast.trackYear = "";
        }
        this.podcast.trackShoutcast = "";
        this.podcast.trackDescription = this.item.getDescription();
        this.podcast.showingTrackInfo = true;
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(2);
    }
}
