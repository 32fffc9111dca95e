/*
 * Binds the episode screen to the audio service. On connect it stores the service, marks it bound
 * and refreshes the playback UI, then reconciles playlists. If the screen has its own playlist,
 * the service gets that playlist when it holds none, or when it holds a different one that is not
 * preparing, playing or paused. If the service holds the same playlist, the screen takes the
 * service's instance instead. Without a screen playlist, the service's playlist is adopted only
 * when getMode() returns 2 and its owner matches this class. On disconnect the bound flag and the
 * service reference are cleared.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceConnection3 implements ServiceConnection {

   // Fields
   final Podcast14630_Episode episode;

   EpisodeAudioServiceConnection3(Podcast14630_Episode episode) {
      // Initialize
      this.episode = episode;
   }

   // Methods
   @Override 
   public final void onServiceConnected(ComponentName className, IBinder service) {
      // Initialize
      episode.audioService = (AudioService)((ServiceBinder)service).getService();
      // Check service
      if (episode.audioService != null) {
         episode.serviceBound = true;
         episode.syncPlaybackUi();
         // Check playlist
         if (episode.playlist != null) {
            // Get playlist
            Playlist playlist = episode.audioService.getPlaylist();
            // A missing or empty service playlist means nothing is loaded, so this screen's
            // playlist is installed and synced.
            if (playlist == null || playlist.size() == 0) {
               // Set playlist
               episode.audioService.setPlaylist(episode.playlist);
               // Start playback
               episode.audioService.syncPlaylist();
            } else {
               // Check playlist
               boolean isCurrent = false;
               if (episode.playlist.isSamePlaylist(playlist)) {
                  isCurrent = true;
               }
               // When both describe the same playlist, the screen switches to the service's
               // instance, so later index and state reads use the object the player holds.
               if (isCurrent) {
                  // Initialize
                  episode.playlist = playlist;
               } else {
                  // Check state
                  PlaybackState status = playlist.getState();
                  // A different playlist that is preparing, playing or paused keeps running; any
                  // other state lets this screen's playlist take over.
                  if (status == PlaybackState.Preparing ||
                        status == PlaybackState.Playing ||
                        status == PlaybackState.Paused) {
                     // Leave in background
                  } else {
                     // Set playlist
                     episode.audioService.setPlaylist(episode.playlist);
                     // Start playback
                     episode.audioService.syncPlaylist();
                  }
               }
            }
            // Set menu
            episode.invalidateOptionsMenu();
            // Check current track
            if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack && 
                  episode.audioService.state == PlaybackState.Paused) {
               // The indicator restarts only when the shown track is the service's current index,
               // playback is paused and isSameTrack confirms that both items match.
               AudioItem current = episode.playlist.getCurrentItem();
               if (current != null && AudioItem.isSameTrack(current, episode.audioService.getCurrentItem())) {
                  // Restart indicator
                  episode.startIndicator();
               }
            }
         } else {
            // Get playlist
            Playlist playlist = episode.audioService.getPlaylist();
            // A playlist is adopted from the service only in mode 2 and only when it is non-empty.
            if (playlist != null && playlist.size() > 0 && episode.audioService.getMode() == 2) {
               // Check name
               boolean isCurrent = false;
               String episodeSource = episode.getClass().getName();
               // Ownership matches on the exact class name or when the class name contains the
               // owner name; for example, a.b.Podcast14630_Episode contains the owner name
               // Podcast14630.
               if (episodeSource.equals(playlist.getOwnerClassName())) {
                  isCurrent = true;
               } else if (episodeSource.contains(playlist.getOwnerName())) {
                  isCurrent = true;
               }
               if (isCurrent) {
                  // Show current
                  episode.playlist = playlist;
                  episode.showTrack( episode.playlist.getCurrentIndex());
               }
            }
         }
      }
   }

   @Override 
   public final void onServiceDisconnected(ComponentName className) {
      // Clean
      episode.serviceBound = false;
      // With the reference nulled, the progress and state runnables skip every call to the
      // service.
      episode.audioService = null;
   }
}
