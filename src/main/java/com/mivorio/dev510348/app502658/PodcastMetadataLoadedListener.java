/*
 * Handles stream info for a track: closes dialog 3, cancels the reset task, fills the track info
 * fields and shows dialog 2.
 */
package com.mivorio.dev510348.app502658;

final class PodcastMetadataLoadedListener implements StreamInfoListener {
  final Podcast14592 podcast;
  final AudioItem item;

  PodcastMetadataLoadedListener(Podcast14592 podcast, AudioItem item) {
    this.podcast = podcast;
    this.item = item;
  }

  public final void onStreamInfo(StreamInfo stream) {
    podcast.removeDialog(3);
    podcast.cancelTrackInfoResetTask();

    // A null or empty result falls back to the item title and description, with no stream block.
    if (stream != null && stream != StreamInfo.empty()) {
      final String lineSep = System.getProperty("line.separator");
      // A non-empty song title goes under the item title after a blank line, so "Show" and "Song"
      // become "Show", an empty line, then "Song".
      if (stream.getSongTitle().length() > 0) {
        podcast.trackInfoTitle = item.getTitle() + lineSep + lineSep + stream.getSongTitle();
      } else {
        podcast.trackInfoTitle = item.getTitle();
      }
      
      // Any nonzero status counts as online.
      String status = stream.getStatus() != 0 ?
          podcast.getString(R.string.metadata_status_online) :
          podcast.getString(R.string.metadata_status_offline);
      
      // Builds five lines joined by the platform separator: status, current and unique listeners,
      // peak, max and bitrate.
      podcast.trackInfoShoutcast =
          status + lineSep +
          podcast.getString(R.string.metadata_current_listeners,
              stream.getCurrentListeners(), stream.getUniqueListeners()) + lineSep +
          podcast.getString(R.string.metadata_peak_listeners,
              stream.getPeakListeners()) + lineSep +
          podcast.getString(R.string.metadata_max_listeners,
              stream.getMaxListeners()) + lineSep +
          podcast.getString(R.string.metadata_bitrate,
              stream.getBitrate());
    }
    else {
      podcast.trackInfoTitle = item.getTitle();
      podcast.trackInfoShoutcast = "";
    }
    
    // Stream info carries no artist, album or year, so these are cleared rather than kept from a
    // previous track.
    podcast.trackInfoArtist = "";
    podcast.trackInfoAlbum = "";
    podcast.trackInfoYear = "";
    podcast.trackInfoDescription = item.getDescription();
    
    // Update and show the track info
    podcast.resetTrackInfoScroll();
    podcast.showingTrackInfo = true;
    podcast.clearTrackLoadTask();
    podcast.showDialog(2);
  }
}
