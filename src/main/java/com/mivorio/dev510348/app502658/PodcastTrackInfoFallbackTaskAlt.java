/*
 * Shows dialog 2 on Podcast14629 without metadata. It closes dialog 3, clears the task and pending
 * item, and fills title and description from the item, leaving artist, album, year and status text
 * blank. All fields are set before showDialog(2) is called.
 */
package com.mivorio.dev510348.app502658;

final class PodcastTrackInfoFallbackTaskAlt implements Runnable {
    final AudioItem item;
    final Podcast14629 podcast;

    PodcastTrackInfoFallbackTaskAlt(Podcast14629 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        this.podcast.trackInfoItem = null;
        this.podcast.trackTitle = this.item.getTitle();
        this.podcast.trackArtist = "";
        this.podcast.trackAlbum = "";
        this.podcast.trackYear = "";
        this.podcast.trackShoutcast = "";
        this.podcast.trackDescription = this.item.getDescription();
        // showingTrackInfo stays true until the dialog's cancel or click listener resets it.
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
