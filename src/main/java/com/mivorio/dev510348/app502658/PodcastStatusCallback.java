/*
 * Fills the track info from a metadata result and shows dialog 2, after removing dialog 3 and
 * clearing the info task. Title and description always come from the item. Artist, album and year
 * come from the metadata, or are blanked when it is null, and the stream status is always empty.
 */
package com.mivorio.dev510348.app502658;

final class PodcastStatusCallback implements TrackMetadataListener {
   // Fields
   final Podcast14643 podcast;
   final AudioItem item;
   
   PodcastStatusCallback(Podcast14643 podcast, AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

   @Override
   public final void onTrackMetadata(TrackMetadata info) {
      // Check task
      podcast.removeDialog(3);
      // Initialize
      Podcast14643.clearTrackInfoTask(podcast);
      podcast.trackInfoTitle = item.getTitle();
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
      // Update view
      Podcast14643.resetTrackInfoScrollY(podcast);
      // Show dialog
      podcast.showingTrackInfo = true;
      Podcast14643.clearTrackInfoItem(podcast);
      podcast.showDialog(2);
   }

}
