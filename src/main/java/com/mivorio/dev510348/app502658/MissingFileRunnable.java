package com.mivorio.dev510348.app502658;

final class MissingFileRunnable implements Runnable {
  final Podcast14591 podcast;
  final AudioItem item;

  MissingFileRunnable(Podcast14591 podcast, AudioItem item) {
    this.podcast = podcast;
    this.item = item;
  }

  /**
   * The file could not be opened: the track info dialog shows only the item's own title and
   * description.
   */
  public final void run() {
    podcast.removeDialog(3);
    podcast.trackInfoTitle = item.getTitle();
    podcast.trackInfoArtist = "";
    podcast.trackInfoAlbum = "";
    podcast.trackInfoYear = "";
    podcast.trackInfoShoutcast = "";
    podcast.trackInfoDescription = item.getDescription();
    podcast.showingTrackInfo = true;
    podcast.showDialog(2);
  }
}
