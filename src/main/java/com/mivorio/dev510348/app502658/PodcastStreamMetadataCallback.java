/*
 * Takes stream info for one item. It closes dialog 3 and clears the running task, then fills the
 * podcast's track fields from the item and the stream data. Last, it sets showingTrackInfo and
 * opens dialog 2.
 */
package com.mivorio.dev510348.app502658;

final class PodcastStreamMetadataCallback implements StreamInfoListener {
    final AudioItem item;
    final Podcast14629 podcast;

    PodcastStreamMetadataCallback(Podcast14629 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override // com.mivorio.dev510348.app502658.StreamInfoListener
    public final void onStreamInfo(StreamInfo streamInfo) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        // Null or empty StreamInfo gives just the item title and a blank status text.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            this.podcast.trackTitle = this.item.getTitle();
            this.podcast.trackShoutcast = "";
        } else {
            String property = System.getProperty("line.separator");
            // A non-empty song title is appended after a blank line; for example, "Show" and
            // "Song" give "Show", two line separators, then "Song".
            if (streamInfo.getSongTitle().length() > 0) {
                this.podcast.trackTitle = this.item.getTitle() + property + property + streamInfo.getSongTitle();
            } else {
                this.podcast.trackTitle = this.item.getTitle();
            }
            // Status text has five lines: online when status is not 0 and offline when it is 0,
            // then current and unique listeners, peak, max and bitrate, each from a formatted
            // string resource.
            this.podcast.trackShoutcast = (streamInfo.getStatus() != 0 ? this.podcast.getString(R.string.metadata_status_online) : this.podcast.getString(R.string.metadata_status_offline)) + property + this.podcast.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())}) + property + this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())}) + property + this.podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())}) + property + this.podcast.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())});
        }
        // On this path artist, album and year are always blank.
        this.podcast.trackArtist = "";
        this.podcast.trackAlbum = "";
        this.podcast.trackYear = "";
        this.podcast.trackDescription = this.item.getDescription();
        this.podcast.showingTrackInfo = true;
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(2);
    }
}
