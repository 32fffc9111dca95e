package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
  final Podcast14591 podcast;

  AudioServiceConnection(Podcast14591 podcast) {
    this.podcast = podcast;
  }

  /**
   * Installs this list's playlist when the service has none, and takes the service's instance
   * when it holds this same playlist, so the rows show its live state. A different playlist in
   * the service is left in place.
   */
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
    podcast.audioServiceBound = true;

    if (podcast.playlist != null && podcast.audioService != null) {
      final Playlist pl = podcast.audioService.getPlaylist();
      if (pl == null || pl.size() == 0) {
        podcast.audioService.setPlaylist(podcast.playlist);
        podcast.audioService.syncPlaylist();
      } else if (podcast.playlist.isSamePlaylist(pl)) {
        podcast.playlist = pl;
      }
      podcast.restoreListState(podcast.getListView());
    }

    podcast.invalidateOptionsMenu();
  }

  public final void onServiceDisconnected(ComponentName name) {
    podcast.audioServiceBound = false;
    podcast.audioService = null;
  }
}
