/*
 * Fills the track info dialog from stream info. When info is present, the title gains the song
 * title after a blank line, and a stats block lists online status, current and unique listeners,
 * peak, max and bitrate, each on its own line.
 */
package com.mivorio.dev510348.app502658;

final class ShoutcastInfoCallback
        implements StreamInfoListener {
    final Podcast14644 podcast;
    final AudioItem item;

    ShoutcastInfoCallback(Podcast14644 paramPodcast14644, AudioItem paramAudioItem) {
        this.podcast = paramPodcast14644;
        this.item = paramAudioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo paramStreamInfo) {
        this.podcast.removeDialog(3);
        this.podcast.pendingTrackTask = null;
        // A null result, or the very StreamInfo.empty() instance compared by identity, yields the
        // title alone with no stats.
        if ((paramStreamInfo == null) || (paramStreamInfo == StreamInfo.empty())) {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        } else {
            // Example with the title "Radio" and the song "Song": the result is "Radio", an empty
            // line, then "Song".
            String str = System.getProperty("line.separator");
            if (paramStreamInfo.getSongTitle().length() > 0)
                this.podcast.trackInfoTitle = (this.item.getTitle() + str + str + paramStreamInfo.getSongTitle());
            else
                this.podcast.trackInfoTitle = this.item.getTitle();
            // A non-zero status reads as online; 0 reads as offline.
            this.podcast.trackInfoShoutcast = new StringBuilder().append(paramStreamInfo.getStatus() != 0 ? this.podcast.getString(R.string.metadata_status_online) : this.podcast.getString(R.string.metadata_status_offline)).append(str).append(this.podcast.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(paramStreamInfo.getCurrentListeners()), Integer.valueOf(paramStreamInfo.getUniqueListeners())})).append(str).append(this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(paramStreamInfo.getPeakListeners())})).append(str).append(this.podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(paramStreamInfo.getMaxListeners())})).append(str).append(this.podcast.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(paramStreamInfo.getBitrate())})).toString();
        }
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        // Cleared before showDialog, as in the other track info callbacks.
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(2);
    }
}
