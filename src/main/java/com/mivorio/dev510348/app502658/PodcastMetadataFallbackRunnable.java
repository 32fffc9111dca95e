/*
 * Shows the track info dialog with only the item's title and description, blanking artist, album,
 * year and stream status. Before that it removes dialog 3 and clears the pending task and item,
 * and it resets the scroll position before dialog 2 opens.
 */
package com.mivorio.dev510348.app502658;

final class PodcastMetadataFallbackRunnable implements Runnable {
   // Fields
   final Podcast14643 podcast;
   final AudioItem item;
   
   PodcastMetadataFallbackRunnable(Podcast14643 podcast, AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }
   
   public final void run() {
      // Check task
      podcast.removeDialog(3);
      // Initialize
      Podcast14643.clearTrackInfoTask(podcast);
      Podcast14643.clearTrackInfoItem(podcast);
      // Set defaults
      podcast.trackInfoTitle = item.getTitle();
      podcast.trackInfoArtist = "";
      podcast.trackInfoAlbum = "";
      podcast.trackInfoYear = "";
      podcast.trackInfoShoutcast = "";
      podcast.trackInfoDescription = item.getDescription();
      // Update view
      Podcast14643.resetTrackInfoScrollY(podcast);
      // Show dialog
      podcast.showingTrackInfo = true;
      podcast.showDialog(2);
   }
}
