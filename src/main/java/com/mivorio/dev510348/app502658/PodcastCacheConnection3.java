/*
 * Connects a podcast list screen to the audio cache service. On connect it stores the service,
 * selects this screen's cache file, hands the cache to the list adapter and refreshes the list. On
 * disconnect it clears the service reference and sets the adapter's cache store to null.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection3
  implements ServiceConnection
{
  final Podcast14648 podcast;
  
  PodcastCacheConnection3(Podcast14648 podcast)
  {
    this.podcast = podcast;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    this.podcast.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    this.podcast.audioCacheBound = true;
    this.podcast.audioCacheService.switchTo("Podcast14648_cache.dat");
    // Caching is turned on in the playback service only when that service holds this screen's
    // playlist; a null service or playlist skips it.
    if ((this.podcast.audioService != null) && (this.podcast.playlist != null) && (this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist()))) {
      this.podcast.audioService.setCacheEnabled(true);
    }
    PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
    if (playlistAdapter != null) {
      playlistAdapter.setCacheStore(this.podcast.audioCacheService);
    }
    this.podcast.updateListAdapter(this.podcast.getListView());
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.podcast.audioCacheBound = false;
    this.podcast.audioCacheService = null;
    PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
    if (playlistAdapter != null) {
      playlistAdapter.setCacheStore(null);
    }
  }
}
