/*
 * Shows dialog 2 without metadata. It closes dialog 3, clears the task and pending item, and takes
 * title and description from the item with artist, album, year and status text blank. It also sets
 * showingTrackInfo before the dialog opens.
 */
package com.mivorio.dev510348.app502658;

final class PodcastTrackInfoFallbackTask implements Runnable {
    final AudioItem item;
    final Podcast14628 podcast;

    PodcastTrackInfoFallbackTask(Podcast14628 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        this.podcast.trackInfoItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
