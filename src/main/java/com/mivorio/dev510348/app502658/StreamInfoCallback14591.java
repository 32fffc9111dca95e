/*
 * Turns a stream info lookup into Podcast14591's track info and opens dialog 2 in place of dialog
 * 3. The title gains the current song after a blank line when the page gave one, and a block of
 * lines holds the online or offline status, listener counts and bitrate.
 */
package com.mivorio.dev510348.app502658;

final class StreamInfoCallback14591 implements StreamInfoListener {
  final Podcast14591 podcast;
  final AudioItem item;

  StreamInfoCallback14591(Podcast14591 podcast, AudioItem item) {
    this.podcast = podcast;
    this.item = item;
  }

  /**
   * Fills the track info from the stream's status page and shows the track info dialog.
   */
  public final void onStreamInfo(StreamInfo stream) {
    podcast.removeDialog(3);
    // Joins the lines, so a title reads title, separator, separator, song.
    final String nl = System.getProperty("line.separator");
    podcast.trackInfoTitle = item.getTitle();
    podcast.trackInfoShoutcast = "";
    // A null result or the shared empty result leaves only the item's title and an empty stream
    // block. The identity check works because empty() always returns one instance.
    if (stream != null && stream != StreamInfo.empty()) {
      if (stream.getSongTitle().length() > 0) {
        podcast.trackInfoTitle = item.getTitle() + nl + nl + stream.getSongTitle();
      }
      // The status line picks online for any non-zero status, so 1 reads online and 0 reads
      // offline.
      podcast.trackInfoShoutcast =
          podcast.getString(stream.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl +
          podcast.getString(R.string.metadata_current_listeners, stream.getCurrentListeners(), stream.getUniqueListeners()) + nl +
          podcast.getString(R.string.metadata_peak_listeners, stream.getPeakListeners()) + nl +
          podcast.getString(R.string.metadata_max_listeners, stream.getMaxListeners()) + nl +
          podcast.getString(R.string.metadata_bitrate, stream.getBitrate());
    }
    podcast.trackInfoArtist = "";
    podcast.trackInfoAlbum = "";
    podcast.trackInfoYear = "";
    podcast.trackInfoDescription = item.getDescription();
    podcast.trackInfoTask = null;
    podcast.trackInfoItem = null;
    podcast.showingTrackInfo = true;
    podcast.showDialog(2);
  }
}
