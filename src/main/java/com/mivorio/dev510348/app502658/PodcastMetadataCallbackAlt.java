/*
 * Receives stream statistics for one track on the Podcast14627 screen, closes dialog 3, builds the
 * track info text and shows dialog 2. With statistics, the song title is appended to the item
 * title. A five-line block of online status, current and unique listeners, peak, maximum and
 * bitrate then fills trackInfoShoutcast. Without statistics, only the item title is used and that
 * block is empty.
 */
package com.mivorio.dev510348.app502658;

final class PodcastMetadataCallbackAlt implements StreamInfoListener {
    PodcastMetadataCallbackAlt(Podcast14627 _activity, AudioItem _trackInfo) {
        activity = _activity;
        trackInfo = _trackInfo;
    }

    final Podcast14627 activity;
    final AudioItem trackInfo;

    @Override
    public void onStreamInfo(StreamInfo info) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        // Compared by identity, so only the object StreamInfo.empty() returns counts as empty.
        if (info == null || info == StreamInfo.empty()) {
            activity.trackInfoTitle = trackInfo.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            String eol = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // For example, item title A and song title B give A, a blank line, then B.
                activity.trackInfoTitle = trackInfo.getTitle() + eol + eol + info.getSongTitle();
            } else {
                activity.trackInfoTitle = trackInfo.getTitle();
            }
            StringBuilder builder = new StringBuilder();
            // Any non-zero status reads as online.
            builder.append(info.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline));
            builder.append(eol);
            builder.append(activity.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()));
            builder.append(eol);
            builder.append(activity.getString(R.string.metadata_peak_listeners, info.getPeakListeners()));
            builder.append(eol);
            builder.append(activity.getString(R.string.metadata_max_listeners, info.getMaxListeners()));
            builder.append(eol);
            builder.append(activity.getString(R.string.metadata_bitrate, info.getBitrate()));
            activity.trackInfoShoutcast = builder.toString();
        }
        // Artist, album and year are blank on both branches.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = trackInfo.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.fetchTask = null;
        activity.showDialog(2);
    }
}
