/*
 * Receives stream info for an item, fills the podcast's track info fields from it and then shows
 * dialog id 2. The title gets the current song appended, and the stream field lists online status,
 * listener counts and bitrate. With null or empty info, only the item's title is used and the
 * stream field is blank. Dialog id 3 is removed and the current task cleared first.
 */
package com.mivorio.dev510348.app502658;

final class PodcastMetadataCallback4
  implements StreamInfoListener
{
  final Podcast14648 podcast;
  final AudioItem item;
  
  PodcastMetadataCallback4(Podcast14648 podcast, AudioItem item)
  {
    this.podcast = podcast;
    this.item = item;
  }
  
  @Override
  public final void onStreamInfo(StreamInfo info)
  {
    this.podcast.removeDialog(3);
    this.podcast.currentTask = null;
    // The empty check uses ==, so info counts as empty only when it is the very object that
    // StreamInfo.empty() returns.
    if ((info != null) && (info != StreamInfo.empty()))
    {
      // Title and song are separated by a blank line, for example "Episode", two separators, then
      // "Song".
      String nl = System.getProperty("line.separator");
      if (info.getSongTitle().length() > 0) {
        this.podcast.trackInfoTitle = (this.item.getTitle() + nl + nl + info.getSongTitle());
      } else {
        this.podcast.trackInfoTitle = this.item.getTitle();
      }
      String status;
      // Any nonzero status reads as online; only 0 reads as offline.
      if (info.getStatus() != 0) {
        status = this.podcast.getString(R.string.metadata_status_online);
      } else {
        status = this.podcast.getString(R.string.metadata_status_offline);
      }
      // Each statistic comes from its own formatted string resource, and the lines are joined with
      // the platform line separator.
      this.podcast.trackInfoShoutcast = (status + nl + this.podcast.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()) }) + nl + this.podcast.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(info.getPeakListeners()) }) + nl + this.podcast.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(info.getMaxListeners()) }) + nl + this.podcast.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(info.getBitrate()) }));
    }
    else
    {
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
