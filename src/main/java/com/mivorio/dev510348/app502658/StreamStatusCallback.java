/*
 * Fills the track info dialog from track metadata and the item's title and description, then
 * replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev510348.app502658;

final class StreamStatusCallback implements TrackMetadataListener {
    final Podcast14644 podcast;
    final AudioItem item;

    StreamStatusCallback(Podcast14644 paramPodcast14644, AudioItem paramAudioItem) {
        this.podcast = paramPodcast14644;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata paramTrackMetadata) {
        this.podcast.removeDialog(3);
        this.podcast.pendingTrackTask = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null metadata result blanks artist, album and year instead of failing.
        if (paramTrackMetadata != null) {
            this.podcast.trackInfoArtist = paramTrackMetadata.getArtist();
            this.podcast.trackInfoAlbum = paramTrackMetadata.getAlbum();
            this.podcast.trackInfoYear = paramTrackMetadata.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        // Always cleared, because this path carries no stream stats.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(2);
    }
}
