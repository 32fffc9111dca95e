/*
 * Connects a podcast list screen to the playback service. If the service holds the same playlist,
 * the screen adopts the service's instance and gives it to the adapter. If the service's playlist
 * is missing or empty, the screen's playlist is handed over. Both paths sync the playlist and
 * apply the shuffle mode, while a different non-empty playlist in the service is left alone. A
 * pending resume then plays track 0.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastPlaybackConnection2
  implements ServiceConnection
{
  final Podcast14648 podcast;
  
  PodcastPlaybackConnection2(Podcast14648 podcast)
  {
    this.podcast = podcast;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    this.podcast.audioService = (AudioService)((ServiceBinder)service).getService();
    // serviceBound is set even if getService returned null; the playlist work below is then
    // skipped, but the menu is still invalidated.
    this.podcast.serviceBound = true;
    if ((this.podcast.playlist != null) && (this.podcast.audioService != null))
    {
      Playlist playlistPlaying = this.podcast.audioService.getPlaylist();
      if ((playlistPlaying != null) && (playlistPlaying.size() != 0))
      {
        if (this.podcast.playlist.isSamePlaylist(playlistPlaying))
        {
          this.podcast.playlist = playlistPlaying;
          this.podcast.audioService.syncPlaylist();
          this.podcast.audioService.setPlayOrder(this.podcast.getShuffleMode());
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
          if (playlistAdapter != null) {
            playlistAdapter.setPlaylist(playlistPlaying);
          }
        }
      }
      else
      {
        this.podcast.audioService.setPlaylist(this.podcast.playlist);
        this.podcast.audioService.syncPlaylist();
        this.podcast.audioService.setPlayOrder(this.podcast.getShuffleMode());
      }
      this.podcast.updateListAdapter(this.podcast.getListView());
      // pendingResume is cleared only after playTrack(0) runs, and only when both a playlist and a
      // service are present.
      if (this.podcast.pendingResume)
      {
        this.podcast.playTrack(0);
        this.podcast.pendingResume = false;
      }
    }
    this.podcast.invalidateOptionsMenu();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.podcast.serviceBound = false;
  }
}
