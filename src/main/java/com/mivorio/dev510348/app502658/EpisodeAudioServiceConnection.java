/*
 * Binds Podcast14591_Episode to the audio service and reconciles their playlists. On connect it
 * stores the service, marks it bound and sets up the player controls. With a screen playlist, the
 * service takes it when it has none, the screen shares the service's instance when the contents
 * match, and the service's list is replaced only when it is not preparing, playing or paused.
 * Without one, the screen takes the service's playlist when getMode() is 2 and the owner matches
 * this class.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceConnection implements ServiceConnection {
  final Podcast14591_Episode episode;

  EpisodeAudioServiceConnection(Podcast14591_Episode episode) {
    this.episode = episode;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder) {
    episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
    if (episode.audioService != null) {
      episode.audioServiceBound = true;
      episode.setupPlayerControls();

      if (episode.playlist != null) {
        final Playlist pl = episode.audioService.getPlaylist();
        // An empty service playlist counts as none: the screen's list is pushed and synced.
        if (pl == null || pl.size() == 0) {
          episode.audioService.setPlaylist(episode.playlist);
          episode.audioService.syncPlaylist();
        } else {
          if (episode.playlist.isSamePlaylist(pl)) {
            episode.playlist = pl;
          } else {
            // A different list that is preparing, playing or paused keeps running, and the screen
            // keeps its own list.
            if (pl.getState() != PlaybackState.Preparing && pl.getState() != PlaybackState.Playing &&
                pl.getState() != PlaybackState.Paused) {
              episode.audioService.setPlaylist(episode.playlist);
              episode.audioService.syncPlaylist();
            }
          }
        }

        episode.invalidateOptionsMenu();

        if (episode.audioService != null) {
          // The time blinks only when the current index is this screen's track and the service is
          // paused on that same track.
          if (episode.playlist.getCurrentIndex() == episode.trackIndex) {
            if (episode.audioService.state == PlaybackState.Paused) {
              final AudioItem pli = episode.playlist.getCurrentItem();
              if (pli != null && AudioItem.isSameTrack(pli, episode.audioService.getCurrentItem())) {
                episode.startTimeBlink();
              }
            }
          }
        }
      } else {
        final Playlist pl = episode.audioService.getPlaylist();
        if (pl != null && pl.size() > 0 && episode.audioService.getMode() == 2) {
          final String requested = episode.getClass().getName();
          // The owner matches by exact class name, or when the class name contains the owner name.
          if (requested.equals(pl.getOwnerClassName()) || requested.contains(pl.getOwnerName())) {
            episode.playlist = pl;
            episode.showTrack(episode.playlist.getCurrentIndex());
          }
        }
      }
    }
  }

  public final void onServiceDisconnected(ComponentName name) {
    episode.audioServiceBound = false;
    // Both fields are cleared, so later code sees the service as unbound.
    episode.audioService = null;
  }
}
