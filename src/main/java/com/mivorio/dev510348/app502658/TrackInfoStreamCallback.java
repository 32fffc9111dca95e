/*
 * Handles stream status for an item: it closes dialog 3, builds the title and a listener summary,
 * fills the screen's track info fields and opens dialog 2. Artist, album and year are always blank
 * here, and the description comes from the item.
 */
package com.mivorio.dev510348.app502658;

final class TrackInfoStreamCallback implements StreamInfoListener {
   final Podcast14649 podcast;
   final AudioItem item;

   TrackInfoStreamCallback(final Podcast14649 podcast, final AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

   public final void onStreamInfo(final StreamInfo stream) {
      this.podcast.removeDialog(3);
      this.podcast.trackInfoTask = null;
      // A null result and the StreamInfo.empty() instance both fall through to the plain title and
      // blank stream text.
      if (stream != null && stream != StreamInfo.empty()) {
         String newLine = System.getProperty("line.separator");
         // The song title goes under the item title after a blank line. For example, item "Radio"
         // and song "Tune" give "Radio", an empty line, then "Tune".
         if (stream.getSongTitle().length() > 0) {
            this.podcast.trackInfoTitle = this.item.getTitle() + newLine + newLine + stream.getSongTitle();
         } else {
            this.podcast.trackInfoTitle = this.item.getTitle();
         }

         // Any non-zero status counts as online.
         String status = stream.getStatus() != 0?this.podcast.getString(R.string.metadata_status_online):this.podcast.getString(R.string.metadata_status_offline);
         // Five lines joined by the platform line separator: status, current and unique listeners,
         // peak listeners, maximum listeners, and bitrate.
         this.podcast.trackInfoShoutcast = status + newLine + this.podcast.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(stream.getCurrentListeners()), Integer.valueOf(stream.getUniqueListeners())}) + newLine + this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(stream.getPeakListeners())}) + newLine + this.podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(stream.getMaxListeners())}) + newLine + this.podcast.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(stream.getBitrate())});
      } else {
         this.podcast.trackInfoTitle = this.item.getTitle();
         this.podcast.trackInfoShoutcast = "";
      }

      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
      this.podcast.trackInfoDescription = this.item.getDescription();
      this.podcast.trackInfoScrollY = 0;
      this.podcast.showingTrackInfo = true;
      this.podcast.trackInfoItem = null;
      this.podcast.showDialog(2);
   }
}
