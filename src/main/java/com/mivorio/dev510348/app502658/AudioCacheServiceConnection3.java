/*
 * Binds an episode screen to the audio cache service. On connect it stores the service, points it
 * at this screen's cache file, shows the state of the selected episode and starts caching it
 * unless the playback service is already on that episode. On disconnect it clears the service
 * reference and the bound flag.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection3
  implements ServiceConnection
{
  final Podcast14644_Episode episode;
  
  AudioCacheServiceConnection3(Podcast14644_Episode episode)
  {
    this.episode = episode;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    // The binder must be a ServiceBinder; any other binder type throws ClassCastException here.
    this.episode.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    this.episode.audioCacheBound = true;
    if (this.episode.audioCacheService != null)
    {
      this.episode.audioCacheService.switchTo("Podcast14644_cache.dat");
      if (this.episode.playlist != null)
      {
        AudioItem item = this.episode.playlist.getItem(this.episode.episodeIndex);
        if (item != null)
        {
          String itemName = item.getId();
          this.episode.showItemState(itemName);
          if (this.episode.audioService != null)
          {
            boolean isSelectedPlaylist = this.episode.playlist.sameAs(this.episode.audioService.getPlaylist());
            boolean isSelectedEpisode = false;
            // Both the playlist and the index must match; the same index in a different playlist
            // does not count as selected.
            if ((isSelectedPlaylist) && (this.episode.audioService.getCurrentIndex() == this.episode.episodeIndex)) {
              isSelectedEpisode = true;
            }
            // Caching is skipped only for the episode being played; with no playback service
            // bound, the else branch below always caches.
            if (!isSelectedEpisode) {
              this.episode.startCaching(itemName);
            }
          }
          else
          {
            this.episode.startCaching(itemName);
          }
        }
        // Controls are refreshed even when the item at episodeIndex is null, but not when the
        // playlist is null.
        this.episode.updateControls();
      }
    }
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.episode.audioCacheBound = false;
    this.episode.audioCacheService = null;
  }
}
