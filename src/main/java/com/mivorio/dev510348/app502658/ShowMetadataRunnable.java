/*
 * Shows the track-info dialog for one item on the Podcast14630 screen without fetched metadata. It
 * removes dialog 3, clears the pending task and item, takes title and description from the item,
 * empties the other fields, resets the scroll position and shows dialog 2.
 */
package com.mivorio.dev510348.app502658;

final class ShowMetadataRunnable
    implements Runnable
{
    ShowMetadataRunnable(Podcast14630 podcast14630, AudioItem audioitem)
    {
        podcast = podcast14630;
        item = audioitem;
    }

    public final void run()
    {
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;
        podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }

    private final Podcast14630 podcast;
    private final AudioItem item;
}
