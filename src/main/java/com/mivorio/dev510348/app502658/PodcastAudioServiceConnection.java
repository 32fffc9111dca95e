/*
 * Binds the podcast list screen to the audio service: seeds an empty service or adopts a matching
 * playlist, pushes the cache setting, then refreshes service state, the adapter if flagged, and
 * the menu.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastAudioServiceConnection implements ServiceConnection {
  final Podcast14592 podcast;

  PodcastAudioServiceConnection(Podcast14592 podcast) {
    this.podcast = podcast;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder) {
    podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
    podcast.serviceBound = true;

    if (podcast.playlist != null && podcast.audioService != null) {
      final Playlist pl = podcast.audioService.getPlaylist();
      // An empty service takes this list's playlist and the current cache menu setting.
      if (pl == null || pl.size() == 0) {
        podcast.audioService.setPlaylist(podcast.playlist);
        podcast.audioService.syncPlaylist();
        podcast.audioService.setCacheEnabled(Podcast14592.cacheMenuEnabled);
      } else {
        // A matching playlist is adopted as the live instance and given to the adapter so rows
        // show service state; a different playlist is left untouched.
        if (podcast.playlist.isSamePlaylist(pl)) {
          podcast.playlist = pl;
          podcast.audioService.syncPlaylist();
          podcast.audioService.setCacheEnabled(Podcast14592.cacheMenuEnabled);
          final PlaylistAdapter pa = (PlaylistAdapter) podcast.getListAdapter();
          if (pa != null) {
            pa.setPlaylist(pl);
          }
        }
      }

      podcast.syncServiceState();

      // The adapter is rebound only when the screen has flagged a pending playlist sync.
      if (podcast.needsPlaylistSync) {
        podcast.bindListAdapter(podcast.getListView());
      }
    }

    podcast.invalidateOptionsMenu();
  }

  /**
   * Only the bound flag is cleared here; the audioService reference stays set.
   */
  public final void onServiceDisconnected(ComponentName name) {
    podcast.serviceBound = false;
  }
}
