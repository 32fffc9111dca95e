/*
 * Receives stream info for an item, removes dialog 3, clears the info task, fills the podcast's
 * track-info fields and shows dialog 2. With usable metadata the title gains the stream's song
 * title and a multi-line status block is built. Otherwise only the item title is used and the
 * status block is empty.
 */
package com.mivorio.dev510348.app502658;

final class PodcastMetadataCallback3 implements StreamInfoListener {
   // Fields
   final Podcast14643 podcast;
   final AudioItem item;
   
   PodcastMetadataCallback3(Podcast14643 podcast, AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }
   
   @Override
   public final void onStreamInfo(StreamInfo metadata) {
      // Check task
      podcast.removeDialog(3);
      // Check for metadata
      Podcast14643.clearTrackInfoTask(podcast);
      // empty() is compared by reference, so only that exact instance counts as missing.
      if (metadata != null && metadata != StreamInfo.empty()) {
         // Format text
         String newLine = System.getProperty("line.separator");
         if (metadata.getSongTitle().length() > 0) {
            // Item title and song title are separated by a blank line, for example "Show", two
            // line separators, then "Song".
            podcast.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();  
         } else {
            podcast.trackInfoTitle = item.getTitle();
         }
         // The first line reads online when getStatus() is nonzero. The lines that follow give
         // current and unique listeners, peak, maximum and bitrate.
         podcast.trackInfoShoutcast = 
            ( metadata.getStatus() != 0 ? 
                  podcast.getString(R.string.metadata_status_online) :
                     podcast.getString(R.string.metadata_status_offline)) + newLine +
            podcast.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
               metadata.getUniqueListeners()) + newLine +
            podcast.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newLine +
            podcast.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newLine +
            podcast.getString(R.string.metadata_bitrate, metadata.getBitrate());
      } else {
         podcast.trackInfoTitle = item.getTitle();
         podcast.trackInfoShoutcast = "";
      }
      // Stream info carries no artist, album or year, so these fields are blanked.
      podcast.trackInfoArtist = "";
      podcast.trackInfoAlbum = "";
      podcast.trackInfoYear = "";
      podcast.trackInfoDescription = item.getDescription();
      // Show info
      Podcast14643.resetTrackInfoScrollY(podcast);
      // Show dialog
      podcast.showingTrackInfo = true;
      Podcast14643.clearTrackInfoItem(podcast);
      podcast.showDialog(2);
   }
}
