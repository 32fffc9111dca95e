/*
 * Handles file metadata for a track. It closes dialog 3, sets the title and any artist, album and
 * year, clears stream details, resets the scroll and shows dialog 2.
 */
package com.mivorio.dev510348.app502658;

final class PodcastTrackInfoListener implements TrackMetadataListener {
  final Podcast14592 podcast;
  final AudioItem item;

  PodcastTrackInfoListener(Podcast14592 podcast, AudioItem item) {
    this.podcast = podcast;
    this.item = item;
  }

  public final void onTrackMetadata(TrackMetadata info) {
    podcast.removeDialog(3);
    podcast.cancelTrackInfoResetTask();
    podcast.trackInfoTitle = item.getTitle();
    // Null metadata leaves artist, album and year empty rather than keeping values from a previous
    // track.
    if (info != null) {
      podcast.trackInfoArtist = info.getArtist();
      podcast.trackInfoAlbum = info.getAlbum();
      podcast.trackInfoYear = info.getYear();
    } else {
      podcast.trackInfoArtist = "";
      podcast.trackInfoAlbum = "";
      podcast.trackInfoYear = "";
    }
    
    podcast.trackInfoShoutcast = "";
    podcast.trackInfoDescription = item.getDescription();

    // Update and show the track info
    podcast.resetTrackInfoScroll();
    podcast.showingTrackInfo = true;
    podcast.clearTrackLoadTask();
    podcast.showDialog(2);
  }
}
