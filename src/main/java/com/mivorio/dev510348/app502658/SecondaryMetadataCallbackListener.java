/*
 * Receives stream info for one playlist item on the Podcast14625 screen, fills that screen's
 * track-info fields from it and the item, marks the dialog as showing and shows dialog 2.
 */
package com.mivorio.dev510348.app502658;

final class SecondaryMetadataCallbackListener implements StreamInfoListener {
    final Podcast14625 podcast;
    final AudioItem item;

    SecondaryMetadataCallbackListener(Podcast14625 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onStreamInfo(StreamInfo info) {
        podcast.removeDialog(3);
        podcast.clearTrackInfoTask();

        // Identity comparison: only null or the shared empty instance selects the title-only
        // fallback.
        if ((info != null) && (info != StreamInfo.empty())) {
            // Build up the dialog contents from the track info
            String nl = System.getProperty("line.separator");
            // The song title goes after a blank line only when non-empty; for example, title
            // "Show" and song "Song" give "Show", two separators, "Song".
            if (info.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + nl + nl + info.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the system line separator: online if status is nonzero,
            // otherwise offline, then current and unique listeners, peak, maximum and bitrate.
            podcast.trackInfoShoutcast =
                    (info.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline)) + nl +
                            podcast.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + nl +
                            podcast.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + nl +
                            podcast.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + nl +
                            podcast.getString(R.string.metadata_bitrate, info.getBitrate());

        } else {
            // With no usable info the stream block is left empty.
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }

        // Artist, album and year are always cleared on this path.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();

        podcast.requestTrackInfoDialogLayout();

        // Mark that we're showing the dialog
        podcast.showingTrackInfo = true;

        // The pending item is cleared after the flag is set and before the dialog is shown.
        podcast.clearTrackInfoItem();

        // Present the track info dialog
        podcast.showDialog(2);
    }
}
