package com.mivorio.dev510348.app502658;

/**
 * Fills the track-info fields for one item from its cached tags, then swaps progress dialog 3 for
 * info dialog 2.
 */
final class PodcastTrackInfoCallback implements TrackMetadataListener {
    final AudioItem item;
    final Podcast14628 podcast;

    PodcastTrackInfoCallback(Podcast14628 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override // com.mivorio.dev510348.app502658.TrackMetadataListener
    public final void onTrackMetadata(TrackMetadata cacheInfo) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null cacheInfo blanks the tag fields, so the dialog still opens with at least title
        // and description.
        if (cacheInfo != null) {
            this.podcast.trackInfoArtist = cacheInfo.getArtist();
            this.podcast.trackInfoAlbum = cacheInfo.getAlbum();
            this.podcast.trackInfoYear = cacheInfo.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // The view is refreshed before showDialog, so the dialog opens with the new values.
        // showingTrackInfo stays true until the dialog's cancel or click listener resets it.
        this.podcast.showingTrackInfo = true;
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(2);
    }
}
