/*
 * Receives stream information for a track on the Podcast14630 screen. It removes dialog 3, clears
 * the pending task, fills the screen's track-info fields from the stream data and the item, and
 * shows dialog 2. Artist, album and year are always emptied, because this path supplies none of
 * them.
 */
package com.mivorio.dev510348.app502658;

final class MetadataLoadCallback
    implements StreamInfoListener
{
    MetadataLoadCallback(Podcast14630 podcast14630, AudioItem audioitem)
    {
        podcast = podcast14630;
        item = audioitem;
    }

    public final void onStreamInfo(StreamInfo streaminfo)
    {
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;
        String lineSeparator;
        // A null result, or the very instance returned by StreamInfo.empty(), falls back to the
        // item's title and an empty stream block.
        if(streaminfo != null && streaminfo != StreamInfo.empty())
        {
            lineSeparator = System.getProperty("line.separator");
            // A non-empty song title is appended after a blank line, as item title, separator,
            // separator, song title.
            if(streaminfo.getSongTitle().length() > 0)
                podcast.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streaminfo.getSongTitle();
            else
                podcast.trackInfoTitle = item.getTitle();
            // The stream block has five lines joined by the platform line separator: offline when
            // status is 0 and online otherwise, current and unique listeners, peak listeners,
            // maximum listeners, and bitrate. Each line comes from a formatted string resource.
            podcast.trackInfoShoutcast = new StringBuilder()
                .append(streaminfo.getStatus() == 0 ? podcast.getString(R.string.metadata_status_offline) : podcast.getString(R.string.metadata_status_online)).append(lineSeparator).append(podcast.getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
                })).append(lineSeparator).append(podcast.getString(R.string.metadata_peak_listeners, new Object[] {
                    Integer.valueOf(streaminfo.getPeakListeners())
                })).append(lineSeparator).append(podcast.getString(R.string.metadata_max_listeners, new Object[] {
                    Integer.valueOf(streaminfo.getMaxListeners())
                })).append(lineSeparator).append(podcast.getString(R.string.metadata_bitrate, new Object[] {
                    Integer.valueOf(streaminfo.getBitrate())
                })).toString();
        } else
        {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        // The scroll position resets to the top so the dialog opens at its start, and the pending
        // item is cleared before showDialog.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoItem = null;
        podcast.showDialog(2);
    }

    private final Podcast14630 podcast;
    private final AudioItem item;
}
