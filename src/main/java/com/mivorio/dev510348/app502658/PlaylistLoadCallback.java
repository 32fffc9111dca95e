package com.mivorio.dev510348.app502658;

final class PlaylistLoadCallback
    implements MetadataCallback
{
    PlaylistLoadCallback(Podcast14630 podcast14630, AudioItem audioitem)
    {
        podcast = podcast14630;
        item = audioitem;
    }

    /**
     * Clears the lookup dialog and task, then shows dialog 2 with the item title and description.
     */
    public final void onMetadataLoaded(TrackMetadata trackmetadata)
    {
        podcast.removeDialog(3);
        Podcast14630.resetTrackInfoTask(podcast);
        podcast.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year empty; stream details always stay empty
        // here.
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
        Podcast14630.prepareTrackInfoDialog(podcast);
        podcast.showingTrackInfo = true;
        Podcast14630.clearTrackInfo(podcast);
        podcast.showDialog(2);
    }

    private final Podcast14630 podcast;
    private final AudioItem item;
}
