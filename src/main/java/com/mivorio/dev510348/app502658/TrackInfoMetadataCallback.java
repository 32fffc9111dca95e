package com.mivorio.dev510348.app502658;

final class TrackInfoMetadataCallback implements CacheStatusListener {
   final Podcast14649 podcast;
   final AudioItem item;

   TrackInfoMetadataCallback(final Podcast14649 podcast, final AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

   /**
    * Shows the file's tag data in dialog 2, and a null result leaves artist, album and year empty.
    * The stream line is always blank here.
    */
   public final void onMetadataLoaded(final TrackMetadata info) {
      this.podcast.removeDialog(3);
      Podcast14649.dismissTrackInfoTask(this.podcast);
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
      Podcast14649.fillTrackInfoFields(this.podcast);
      this.podcast.showingTrackInfo = true;
      Podcast14649.resetTrackInfo(this.podcast);
      this.podcast.showDialog(2);
   }
}
