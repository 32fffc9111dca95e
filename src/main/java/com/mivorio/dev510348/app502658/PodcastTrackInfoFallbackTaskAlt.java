package com.mivorio.dev510348.app502658;

/**
 * Track info from the item alone, with no cached tags. Used when tag lookup can't be done.
 */
final class PodcastTrackInfoFallbackTaskAlt implements Runnable {
    final AudioItem item;
    final Podcast14629 podcast;

    PodcastTrackInfoFallbackTaskAlt(Podcast14629 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Removes progress dialog 3 rather than hiding it, so the next showDialog(3) builds a
        // fresh one.
        this.podcast.removeDialog(3);
        Podcast14629.clearTrackInfo(this.podcast);
        Podcast14629.clearPlayFlag(this.podcast);
        this.podcast.infoTitle = this.item.getTitle();
        this.podcast.infoArtist = "";
        this.podcast.infoAlbum = "";
        this.podcast.infoGenre = "";
        this.podcast.infoStreamStats = "";
        this.podcast.infoDescription = this.item.getDescription();
        Podcast14629.refreshTrackInfoView(this.podcast);
        // trackInfoShown stays true until the dialog's cancel or click listener resets it.
        this.podcast.trackInfoShown = true;
        this.podcast.showDialog(2);
    }
}
