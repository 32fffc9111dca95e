package com.mivorio.dev510348.app502658;

/**
 * Fills the track-info fields for one item from its cached tags, then swaps progress dialog 3 for
 * info dialog 2.
 */
final class PodcastTrackInfoCallbackAlt implements CacheStatusListener {
    final AudioItem item;
    final Podcast14629 podcast;

    PodcastTrackInfoCallbackAlt(Podcast14629 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override // com.mivorio.dev510348.app502658.CacheStatusListener
    public final void onCacheInfo(CacheInfo cacheInfo) {
        this.podcast.removeDialog(3);
        Podcast14629.clearTrackInfo(this.podcast);
        this.podcast.infoTitle = this.item.getTitle();
        // A null cacheInfo blanks the tag fields, so the dialog still opens with at least title
        // and description.
        if (cacheInfo != null) {
            this.podcast.infoArtist = cacheInfo.getArtist();
            this.podcast.infoAlbum = cacheInfo.getAlbum();
            this.podcast.infoGenre = cacheInfo.getGenre();
        } else {
            this.podcast.infoArtist = "";
            this.podcast.infoAlbum = "";
            this.podcast.infoGenre = "";
        }
        this.podcast.infoStreamStats = "";
        this.podcast.infoDescription = this.item.getDescription();
        // The view is refreshed before showDialog, so the dialog opens with the new values.
        Podcast14629.refreshTrackInfoView(this.podcast);
        this.podcast.trackInfoShown = true;
        Podcast14629.clearPlayFlag(this.podcast);
        this.podcast.showDialog(2);
    }
}
