/*
 * Receives tag data for an item, closes dialog 3, fills the screen's track info fields and opens
 * dialog 2. Title and description always come from the item, and the stream text is always blank.
 * With null metadata, artist, album and year are also blank.
 */
package com.mivorio.dev510348.app502658;

final class TrackInfoMetadataCallback implements TrackMetadataListener {
   final Podcast14649 podcast;
   final AudioItem item;

   TrackInfoMetadataCallback(final Podcast14649 podcast, final AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

   public final void onTrackMetadata(final TrackMetadata info) {
      this.podcast.removeDialog(3);
      // The finished task is cleared, so a later cancel finds nothing to stop.
      this.podcast.trackInfoTask = null;
      this.podcast.trackInfoTitle = this.item.getTitle();
      if (info != null) {
         this.podcast.trackInfoArtist = info.getArtist();
         this.podcast.trackInfoAlbum = info.getAlbum();
         this.podcast.trackInfoYear = info.getYear();
      } else {
         this.podcast.trackInfoArtist = "";
         this.podcast.trackInfoAlbum = "";
         this.podcast.trackInfoYear = "";
      }

      this.podcast.trackInfoShoutcast = "";
      this.podcast.trackInfoDescription = this.item.getDescription();
      // The scroll offset is reset, so a later scroll restore starts at the top.
      this.podcast.trackInfoScrollY = 0;
      this.podcast.showingTrackInfo = true;
      this.podcast.trackInfoItem = null;
      this.podcast.showDialog(2);
   }
}
