/*
 * Shows cached tag data for a track in the Podcast14593 track-info dialog. It follows the same
 * sequence as the stream callback, closing dialog 3, filling the trackInfo fields and opening
 * dialog 2, but takes artist, album and year from the metadata and leaves the server text empty.
 */
package com.mivorio.dev510348.app502658;

final class PodcastMetadataLoadCallback implements TrackMetadataListener {
        final Podcast14593 podcast;
        final AudioItem item;

        PodcastMetadataLoadCallback(Podcast14593 podcast, AudioItem item) {
            this.podcast = podcast;
            this.item = item;
        }

        @Override
        public final void onTrackMetadata(TrackMetadata cache_info) {
            podcast.removeDialog(3);
            Podcast14593.cancelPendingTrackInfoTasks(podcast);

            podcast.trackInfoDescription = item.getDescription();

            // Without metadata all three tag fields become empty strings, so values from an
            // earlier track are replaced.
            if (cache_info != null) {
                podcast.trackInfoArtist = cache_info.getArtist();
                podcast.trackInfoAlbum = cache_info.getAlbum();
                podcast.trackInfoYear = cache_info.getYear();
            } else {
                podcast.trackInfoArtist = "";
                podcast.trackInfoAlbum = "";
                podcast.trackInfoYear = "";
            }

            podcast.trackInfoShoutcast = "";
            podcast.trackInfoTitle = item.getTitle();

            Podcast14593.resetTrackInfoScroll(podcast);
            podcast.showingTrackInfo = true;
            Podcast14593.clearTrackInfoTask(podcast);

            podcast.showDialog(2);
        }
    }
