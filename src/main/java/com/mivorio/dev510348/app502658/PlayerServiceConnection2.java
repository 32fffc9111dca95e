/*
 * On binding, stores the player service on the episode and reconciles playlists. With no local
 * playlist, it adopts the service's list when that list is non-empty, getMode() returns 2, and the
 * list's owner matches this class. With a local playlist, it hands that list to the service when
 * the service's list is empty or idle, or adopts the service's copy when both are the same list.
 * Disconnect clears the bound flag and the reference.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2
        implements ServiceConnection {
    final Podcast14643_Episode episode;

    PlayerServiceConnection2(Podcast14643_Episode paramPodcast14643_Episode) {
        this.episode = paramPodcast14643_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
        this.episode.audioService = ((AudioService) ((ServiceBinder) paramIBinder).getService());
        if (this.episode.audioService != null) {
            this.episode.audioBound = true;
            this.episode.updateSeekBar();
            if (this.episode.playlist == null) {
                Playlist localPlaylist = this.episode.audioService.getPlaylist();
                if ((localPlaylist != null) && (localPlaylist.size() > 0) && (this.episode.audioService.getMode() == 2)) {
                    String str = this.episode.getClass().getName();
                    // Ownership matches an exact class name, or a class name that contains the
                    // owner name.
                    if ((str.equals(localPlaylist.getOwnerClassName())) || (str.contains(localPlaylist.getOwnerName()))) {
                        this.episode.playlist = localPlaylist;
                        this.episode.showTrack( this.episode.playlist.getCurrentIndex());
                    }
                }
            } else {
                Playlist localPlaylist = this.episode.audioService.getPlaylist();
                if ((localPlaylist == null) || (localPlaylist.size() == 0)) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.syncPlaylist();
                } else if (this.episode.playlist.isSamePlaylist(localPlaylist)) {
                    // Adopts the service's instance, so episode and service now refer to the same
                    // object.
                    this.episode.playlist = localPlaylist;
                } else if ((localPlaylist.getState() != PlaybackState.Preparing) && (localPlaylist.getState() != PlaybackState.Playing) && (localPlaylist.getState() != PlaybackState.Paused)) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.syncPlaylist();
                }
                this.episode.invalidateOptionsMenu();
                // Stops blinking only when the service is paused on this episode's track index and
                // holds the same track.
                if ((this.episode.audioService != null) && (this.episode.playlist.getCurrentIndex() == this.episode.trackIndex) && (this.episode.audioService.state == PlaybackState.Paused)) {
                    AudioItem localAudioItem = this.episode.playlist.getCurrentItem();
                    if ((localAudioItem != null) && (AudioItem.isSameTrack(localAudioItem, this.episode.audioService.getCurrentItem()))) this.episode.stopBlinking();
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName) {
        this.episode.audioBound = false;
        this.episode.audioService = null;
    }
}
