/*
 * Shows the track info with only the item's title and description. It removes dialog id 3, clears
 * the current task and item, blanks the artist, album, year and stream fields, resets the scroll
 * offset to 0 and opens dialog id 2.
 */
package com.mivorio.dev510348.app502658;

final class PodcastDialogRunnable
  implements Runnable
{
  final Podcast14648 podcast;
  final AudioItem item;
  
  PodcastDialogRunnable(Podcast14648 podcast, AudioItem item)
  {
    this.podcast = podcast;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.podcast.removeDialog(3);
    this.podcast.currentTask = null;
    this.podcast.trackInfoItem = null;
    this.podcast.trackInfoTitle = this.item.getTitle();
    this.podcast.trackInfoArtist = "";
    this.podcast.trackInfoAlbum = "";
    this.podcast.trackInfoYear = "";
    this.podcast.trackInfoShoutcast = "";
    this.podcast.trackInfoDescription = this.item.getDescription();
    this.podcast.trackInfoScrollY = 0;
    this.podcast.showingTrackInfo = true;
    this.podcast.showDialog(2);
  }
}
