/*
 * Wires an episode screen to the audio cache service. On connect it stores the service, selects
 * this screen's cache file and loads the shown track's saved time. When the player is not on that
 * track, it also loads the track's saved progress, then refreshes the menu. On disconnect it
 * clears the reference and the bound flag.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioCacheServiceConnection implements ServiceConnection {
  final Podcast14591_Episode episode;

  EpisodeAudioCacheServiceConnection(Podcast14591_Episode episode) {
    this.episode = episode;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder) {
    episode.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    episode.audioCacheBound = true;

    if (episode.audioCacheService != null) {
      // Must run before any cache read below, so that lookups use this screen's cache file rather
      // than another screen's.
      episode.audioCacheService.switchTo("Podcast14591_cache.dat");
      if (episode.playlist != null) {
        final AudioItem ai = episode.playlist.getItem(episode.trackIndex);
        if (ai != null) {
          episode.updateTimeFromCache(ai.getUri());

          // Cache progress is applied only when the player is absent, holds another playlist or
          // sits on another track; otherwise the live player position owns the seek bar.
          if (episode.audioService == null ||
              !episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) ||
              episode.audioService.getTrackIndex() != episode.trackIndex) {
            episode.setProgressFromCache(ai.getUri());
          }
        }

        episode.refreshOptionsMenu();
      }
    }
  }

  public final void onServiceDisconnected(ComponentName name) {
    episode.audioCacheBound = false;
    episode.audioCacheService = null;
  }
}
