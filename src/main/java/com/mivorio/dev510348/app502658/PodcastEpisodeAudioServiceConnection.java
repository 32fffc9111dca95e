/*
 * Binds the episode screen to the audio service. With its own playlist, the screen seeds an empty
 * service or adopts a matching playlist. It replaces a different playlist only when that playlist
 * is not preparing, playing or paused, then starts the time blink if the shown track is paused.
 * Without a playlist, the screen adopts the service's playlist when it belongs to this screen
 * class.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastEpisodeAudioServiceConnection implements ServiceConnection {
  final Podcast14592_Episode episode;

  PodcastEpisodeAudioServiceConnection(Podcast14592_Episode episode) {
    this.episode = episode;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder) {
    episode.mService = (AudioService) ((ServiceBinder) binder).getService();
    // A null service leaves the bound flag unset and skips all syncing.
    if (episode.mService != null) {
      episode.mPlayerBound = true;
      episode.syncPlayback();

      if (episode.mPlaylist != null) {
        final Playlist pl = episode.mService.getPlaylist();
        if (pl == null || pl.size() == 0) {
          episode.mService.setPlaylist(episode.mPlaylist);
          episode.mService.syncPlaylist();
        } else {
          if (episode.mPlaylist.isSamePlaylist(pl)) {
            episode.mPlaylist = pl;
          } else {
            // Another playlist that is active keeps its place, so its playback is not cut off.
            if (pl.getState() != PlaybackState.Preparing && pl.getState() != PlaybackState.Playing &&
                pl.getState() != PlaybackState.Paused) {
              episode.mService.setPlaylist(episode.mPlaylist);
              episode.mService.syncPlaylist();
            }
          }
        }

        episode.invalidateOptionsMenu();

        if (episode.mService != null) {
          // Blinking starts only when the shown track is the playlist's current one and the
          // service is paused on that same item.
          if (episode.mPlaylist.getCurrentIndex() == episode.mCurrentTrack) {
            if (episode.mService.state == PlaybackState.Paused) {
              final AudioItem pli = episode.mPlaylist.getCurrentItem();
              if (pli != null && AudioItem.isSameTrack(pli, episode.mService.getCurrentItem())) {
                episode.startTimeBlink();
              }
            }
          }
        }
      } else {
        final Playlist pl = episode.mService.getPlaylist();
        // The service playlist is taken only in mode 2, when its owner class name equals this
        // class name or its owner name is contained in it; the screen then shows that playlist's
        // current track.
        if (pl != null && pl.size() > 0 && episode.mService.getMode() == 2) {
          final String requested = episode.getClass().getName();
          if (requested.equals(pl.getOwnerClassName()) || requested.contains(pl.getOwnerName())) {
            episode.mPlaylist = pl;
            episode.showTrack(episode.mPlaylist.getCurrentIndex());
          }
        }
      }
    }
  }

  public final void onServiceDisconnected(ComponentName name) {
    episode.mPlayerBound = false;
    episode.mService = null;
  }
}
