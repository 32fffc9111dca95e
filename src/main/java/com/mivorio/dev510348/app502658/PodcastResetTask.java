/*
 * Fallback that closes dialog 3 and shows dialog 2 with only the item's title and description. It
 * clears artist, album, year and stream details, and drops the pending load and reset tasks.
 */
package com.mivorio.dev510348.app502658;

final class PodcastResetTask implements Runnable {
  final Podcast14592 podcast;
  final AudioItem item;

  PodcastResetTask(Podcast14592 podcast, AudioItem item) {
    this.podcast = podcast;
    this.item = item;
  }

  public final void run() {
    podcast.removeDialog(3);
    podcast.cancelTrackInfoResetTask();
    podcast.clearTrackLoadTask();
    podcast.trackInfoTitle = item.getTitle();
    podcast.trackInfoArtist = "";
    podcast.trackInfoAlbum = "";
    podcast.trackInfoYear = "";
    podcast.trackInfoShoutcast = "";
    podcast.trackInfoDescription = item.getDescription();

    // Update and show the track info
    podcast.resetTrackInfoScroll();
    podcast.showingTrackInfo = true;
    podcast.showDialog(2);
  }
}
