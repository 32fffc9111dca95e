/*
 * Binds the episode screen to the audio player service and reconciles playlists. If the screen has
 * a playlist, it hands that list to a player whose list is empty, or not preparing, playing or
 * paused. It adopts the player's list if both are the same, and restarts the ticker when paused on
 * this track. With no screen playlist, it adopts the player's list in mode 2 when the owner
 * matches this class.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection3 implements ServiceConnection {
    final Podcast14628_Episode episode;

    EpisodeServiceConnection3(Podcast14628_Episode episode) {
        this.episode = episode;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        boolean resumeTicker = false;
        this.episode.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        if (this.episode.audioService != null) {
            this.episode.playerBound = true;
            this.episode.updateSeekBar();
            if (this.episode.playlist != null) {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                // A missing or empty player list is replaced with the screen's list, and
                // syncPlaylist runs right after setPlaylist.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.syncPlaylist();
                } else if (this.episode.playlist.isSamePlaylist(servicePlaylist)) {
                    this.episode.playlist = servicePlaylist;
                } else if (!(servicePlaylist.getState() == PlaybackState.Preparing || servicePlaylist.getState() == PlaybackState.Playing || servicePlaylist.getState() == PlaybackState.Paused)) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.syncPlaylist();
                }
                this.episode.invalidateOptionsMenu();
                // The ticker starts only when the player is paused, the playlist's current index
                // equals currentTrackIndex and that item matches the player's item. Every path
                // returns, so the no-playlist branch below is skipped.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrackIndex && this.episode.audioService.state == PlaybackState.Paused) {
                    AudioItem currentItem = this.episode.playlist.getCurrentItem();
                    if (currentItem != null && AudioItem.isSameTrack(currentItem, this.episode.audioService.getCurrentItem())) {
                        resumeTicker = true;
                    }
                    if (resumeTicker) {
                        this.episode.startProgressTicker();
                        return;
                    }
                    return;
                }
                return;
            }
            Playlist servicePlaylist = this.episode.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() > 0 && this.episode.audioService.getMode() == 2) {
                String className = this.episode.getClass().getName();
                // Adoption needs either an exact class-name match or the class name containing the
                // owner name.
                if (className.equals(servicePlaylist.getOwnerClassName()) || className.contains(servicePlaylist.getOwnerName())) {
                    this.episode.playlist = servicePlaylist;
                    this.episode.currentTrackIndex = this.episode.playlist.getCurrentIndex();
                }
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.playerBound = false;
        this.episode.audioService = null;
    }
}
