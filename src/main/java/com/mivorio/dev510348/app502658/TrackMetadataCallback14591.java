/*
 * Finishes a tag lookup on Podcast14591. It closes dialog 3, fills the track info from the item
 * and the file's tags, clears the pending task and item, sets showingTrackInfo and opens dialog 2.
 */
package com.mivorio.dev510348.app502658;

final class TrackMetadataCallback14591 implements TrackMetadataListener {
  final Podcast14591 podcast;
  final AudioItem item;

  TrackMetadataCallback14591(Podcast14591 podcast, AudioItem item) {
    this.podcast = podcast;
    this.item = item;
  }

  /**
   * Fills the track info from the file's tags and shows the track info dialog.
   */
  public final void onTrackMetadata(TrackMetadata tags) {
    podcast.removeDialog(3);
    podcast.trackInfoTitle = item.getTitle();
    // A null result leaves artist, album and year empty; stream details are always cleared.
    podcast.trackInfoArtist = tags != null ? tags.getArtist() : "";
    podcast.trackInfoAlbum = tags != null ? tags.getAlbum() : "";
    podcast.trackInfoYear = tags != null ? tags.getYear() : "";
    podcast.trackInfoShoutcast = "";
    podcast.trackInfoDescription = item.getDescription();
    podcast.trackInfoTask = null;
    podcast.trackInfoItem = null;
    podcast.showingTrackInfo = true;
    podcast.showDialog(2);
  }
}
