/*
 * Receives track metadata for an item on the Podcast14630 screen. It clears the pending task,
 * fills the track-info fields from the metadata and the item, and shows dialog 2 in place of
 * dialog 3.
 */
package com.mivorio.dev510348.app502658;

final class PlaylistLoadCallback
    implements TrackMetadataListener
{
    PlaylistLoadCallback(Podcast14630 podcast14630, AudioItem audioitem)
    {
        podcast = podcast14630;
        item = audioitem;
    }

    public final void onTrackMetadata(TrackMetadata trackmetadata)
    {
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;
        podcast.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year empty. The stream block is always empty in
        // this path.
        if(trackmetadata != null)
        {
            podcast.trackInfoArtist = trackmetadata.getArtist();
            podcast.trackInfoAlbum = trackmetadata.getAlbum();
            podcast.trackInfoYear = trackmetadata.getYear();
        } else
        {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoItem = null;
        podcast.showDialog(2);
    }

    private final Podcast14630 podcast;
    private final AudioItem item;
}
