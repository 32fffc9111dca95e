package com.mivorio.dev510348.app502658;

final class TrackInfoRunnable implements Runnable {
   final Podcast14649 podcast;
   final AudioItem item;

   TrackInfoRunnable(final Podcast14649 podcast, final AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

   /**
    * Shows dialog 2 with only the item's title and description, and every tag and stream field
    * blank. Here dialog 3 is removed before the fields are filled.
    */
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
      this.podcast.trackInfoScrollY = 0;
      this.podcast.showingTrackInfo = true;
      this.podcast.showDialog(2);
   }
}
