package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service for the playlist screen and reconciles playlists.
 */
final class PlaylistServiceConnection implements ServiceConnection {
    final Podcast14629 podcast;

    PlaylistServiceConnection(Podcast14629 podcast) {
        this.podcast = podcast;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.podcast.audioServiceBound = true;
        Podcast14629.resetPlaybackUi();
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            // An empty service takes our playlist and the current play order.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refresh();
                this.podcast.audioService.setPlayOrder(Podcast14629.currentPlaybackOrder());
            } else if (this.podcast.playlist.matches(servicePlaylist)) {
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.refresh();
                this.podcast.audioService.setPlayOrder(Podcast14629.currentPlaybackOrder());
                Podcast14629.currentPlaybackOrder();
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            Podcast14629.currentPlaybackOrder();
            Podcast14629.refreshPlaybackViews(this.podcast);
            // Pending auto-play runs only after the playlist is reconciled, so it starts the right
            // list. It is then finished so it runs once.
            if (this.podcast.autoPlayPending) {
                Podcast14629.applyPendingAutoPlay(this.podcast);
                Podcast14629.finishPendingAutoPlay(this.podcast);
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.audioServiceBound = false;
    }
}
