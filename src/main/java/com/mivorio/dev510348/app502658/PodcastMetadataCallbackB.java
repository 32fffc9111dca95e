/*
 * Receives track metadata for an item and shows dialog id 2 with the item's title and description,
 * plus the artist, album and year from the metadata. These three fields are blanked when the
 * metadata is null, and the stream field is always empty. Dialog id 3 is removed and the current
 * task cleared first.
 */
package com.mivorio.dev510348.app502658;

final class PodcastMetadataCallbackB
  implements TrackMetadataListener
{
  final Podcast14648 podcast;
  final AudioItem item;
  
  PodcastMetadataCallbackB(Podcast14648 podcast, AudioItem item)
  {
    this.podcast = podcast;
    this.item = item;
  }
  
  @Override
  public final void onTrackMetadata(TrackMetadata metadata)
  {
    this.podcast.removeDialog(3);
    this.podcast.currentTask = null;
    this.podcast.trackInfoTitle = this.item.getTitle();
    if (metadata != null)
    {
      this.podcast.trackInfoArtist = metadata.getArtist();
      this.podcast.trackInfoAlbum = metadata.getAlbum();
      this.podcast.trackInfoYear = metadata.getYear();
    }
    else
    {
      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
    }
    this.podcast.trackInfoShoutcast = "";
    this.podcast.trackInfoDescription = this.item.getDescription();
    this.podcast.trackInfoScrollY = 0;
    this.podcast.showingTrackInfo = true;
    this.podcast.trackInfoItem = null;
    this.podcast.showDialog(2);
  }
}
