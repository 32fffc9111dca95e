package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Podcast14625_Episode to the player service, then shares, pushes or takes over a playlist,
 * as EpisodeServiceConnection does for Podcast14624_Episode.
 */
final class AudioConnection implements ServiceConnection {
    final Podcast14625_Episode episode;

    AudioConnection(Podcast14625_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        episode.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        if (episode.audioService == null) {
            return;
        }
        episode.audioBound = true;
        episode.syncPlaybackUi();
        if (episode.playlist != null) {
            Playlist servicePlaylist = episode.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                episode.audioService.setPlaylist(episode.playlist);
                episode.audioService.syncPlaylist();
            } else if (episode.playlist.isSamePlaylist(servicePlaylist)) {
                episode.playlist = servicePlaylist;
            } else if (servicePlaylist.getState() != PlaybackState.Preparing && servicePlaylist.getState() != PlaybackState.Playing
                    && servicePlaylist.getState() != PlaybackState.Paused) {
                // A list the service is not playing is replaced; an active one is left alone.
                episode.audioService.setPlaylist(episode.playlist);
                episode.audioService.syncPlaylist();
            }
            episode.invalidateOptionsMenu();
            // The paused time blinks when this screen's track is the one paused in the service.
            if (episode.playlist.getCurrentIndex() == episode.currentTrackIndex && episode.audioService.isPaused()
                    && AudioItem.isSameTrack(episode.playlist.getCurrentItem(), episode.audioService.getCurrentItem())) {
                episode.startTimeBlink();
            }
        } else {
            // No playlist yet: the service's one is taken over when it belongs to this screen.
            Playlist servicePlaylist = episode.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() > 0 && episode.audioService.getMode() == 2) {
                String className = episode.getClass().getName();
                if (className.equals(servicePlaylist.getOwnerClassName()) || className.contains(servicePlaylist.getOwnerName())) {
                    episode.playlist = servicePlaylist;
                    episode.loadTrack(episode.playlist.getCurrentIndex());
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        episode.audioBound = false;
        episode.audioService = null;
    }
}
