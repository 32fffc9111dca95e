package com.mivorio.dev510348.app502658;

/**
 * Fills the track info dialog from tag metadata for one item.
 */
final class StreamStatusCallback implements CacheStatusListener {
    final Podcast14644 podcast;
    final AudioItem item;

    StreamStatusCallback(Podcast14644 paramPodcast14644, AudioItem paramAudioItem) {
        this.podcast = paramPodcast14644;
        this.item = paramAudioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata paramTrackMetadata) {
        this.podcast.removeDialog(3);
        Podcast14644.clearTrackInfoFields(this.podcast);
        this.podcast.infoTitle = this.item.getTitle();
        // Without metadata, the fields become empty strings so no values from an earlier track
        // remain.
        if (paramTrackMetadata != null) {
            this.podcast.infoArtist = paramTrackMetadata.getArtist();
            this.podcast.infoAlbum = paramTrackMetadata.getAlbum();
            this.podcast.infoYear = paramTrackMetadata.getYear();
        } else {
            this.podcast.infoArtist = "";
            this.podcast.infoAlbum = "";
            this.podcast.infoYear = "";
        }
        // Status stays empty because tag metadata has none.
        this.podcast.infoStatus = "";
        this.podcast.infoDescription = this.item.getDescription();
        Podcast14644.prepareTrackInfo(this.podcast);
        this.podcast.infoDialogShown = true;
        Podcast14644.updateTrackInfoDialog(this.podcast);
        this.podcast.showDialog(2);
    }
}
