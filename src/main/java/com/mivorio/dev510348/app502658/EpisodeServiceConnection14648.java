/*
 * Attaches an episode screen to the playback service and settles which playlist both use. If the
 * screen has a playlist, it takes the player's copy when both are the same list. It pushes its own
 * list when the player's list is missing, empty, or idle. Either way, it then refreshes the menu
 * and stops the time blink if this track is the paused one. Without a playlist, in mode 2 it
 * adopts the player's playlist when its owner matches this screen's class, and shows that
 * playlist's current track.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection14648 implements ServiceConnection {
   final Podcast14648_Episode episode;

   EpisodeServiceConnection14648(final Podcast14648_Episode episode) {
      this.episode = episode;
   }

   public final void onServiceConnected(final ComponentName name, final IBinder service) {
      this.episode.audioService = (AudioService)((ServiceBinder)service).getService();
      if (this.episode.audioService != null) {
         this.episode.audioBound = true;
         // Progress is updated as soon as the service is bound, before the playlists are
         // reconciled.
         this.episode.updateProgress();
         if (this.episode.playlist != null) {
            Playlist audioPlaylist = this.episode.audioService.getPlaylist();
            if (audioPlaylist != null && audioPlaylist.size() != 0) {
               if (this.episode.playlist.isSamePlaylist(audioPlaylist)) {
                  // The screen now refers to the player's own Playlist object instead of its
                  // separate copy.
                  this.episode.playlist = audioPlaylist;
               } else if (audioPlaylist.getState() != PlaybackState.Preparing && audioPlaylist.getState() != PlaybackState.Playing && audioPlaylist.getState() != PlaybackState.Paused) {
                  this.episode.audioService.setPlaylist(this.episode.playlist);
                  this.episode.audioService.syncPlaylist();
               }
            } else {
               // A missing or empty player playlist is always replaced by the screen's list.
               this.episode.audioService.setPlaylist(this.episode.playlist);
               this.episode.audioService.syncPlaylist();
            }

            this.episode.invalidateOptionsMenu();
            if (this.episode.audioService != null) {
               // Compares the playlist's own current index with currentTrack, not the player's
               // track index.
               boolean activePlaylist = this.episode.playlist.getCurrentIndex() == this.episode.currentTrack;
               if (activePlaylist && this.episode.audioService.state == PlaybackState.Paused) {
                  AudioItem playlistItem = this.episode.playlist.getCurrentItem();
                  if (playlistItem != null && AudioItem.isSameTrack(playlistItem, this.episode.audioService.getCurrentItem())) {
                     this.episode.stopTimeBlink();
                  }
               }
            }
         } else {
            Playlist audioPlaylist = this.episode.audioService.getPlaylist();
            if (audioPlaylist != null && audioPlaylist.size() > 0 && this.episode.audioService.getMode() == 2) {
               String thisClassName = this.episode.getClass().getName();
               String ownerName = audioPlaylist.getOwnerClassName();
               // Matches when the class name equals the owner class name or contains the owner
               // name.
               if (thisClassName.equals(ownerName) || thisClassName.contains(audioPlaylist.getOwnerName())) {
                  this.episode.playlist = audioPlaylist;
                  this.episode.showTrack(this.episode.playlist.getCurrentIndex());
               }
            }
         }
      }

   }

   public final void onServiceDisconnected(final ComponentName name) {
      this.episode.audioBound = false;
      this.episode.audioService = null;
   }
}
