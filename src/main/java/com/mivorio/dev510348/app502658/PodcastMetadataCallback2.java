/*
 * Receives the metadata looked up for one track, closes dialog 3, fills the list screen's track
 * info fields and shows dialog 2. A null result leaves artist, album and year empty. The title and
 * description always come from the AudioItem passed in.
 */
package com.mivorio.dev510348.app502658;

final class PodcastMetadataCallback2 implements TrackMetadataListener {
    PodcastMetadataCallback2(Podcast14626 _podcast, AudioItem _trackInfo) {
        podcast = _podcast;
        trackInfo = _trackInfo;
    }

    final Podcast14626 podcast;
    final AudioItem trackInfo;

    @Override
    public void onTrackMetadata(TrackMetadata info) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        // set the track title
        podcast.trackInfoTitle = trackInfo.getTitle();
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // Always empty here, since this path carries no stream statistics.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = trackInfo.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
    }
}
