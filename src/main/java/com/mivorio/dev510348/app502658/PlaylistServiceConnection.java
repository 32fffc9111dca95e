/*
 * Binds the podcast list screen to the audio player service. On connect it hands the screen's
 * playlist to an empty player, or adopts the player's list when both are the same, and applies the
 * screen's playback order in either case. It then refreshes the list view, runs any pending play
 * of the first item and rebuilds the options menu.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
    final Podcast14629 podcast;

    PlaylistServiceConnection(Podcast14629 podcast) {
        this.podcast = podcast;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.podcast.serviceBound = true;
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setPlayOrder(this.podcast.getPlaybackOrder());
            } else if (this.podcast.playlist.isSamePlaylist(servicePlaylist)) {
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setPlayOrder(this.podcast.getPlaybackOrder());
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            this.podcast.updateListAdapter(this.podcast.getListView());
            // A set pendingServiceSync plays item 0 once the service is available, then is cleared
            // so it fires only once.
            if (this.podcast.pendingServiceSync) {
                this.podcast.playItemAt(0);
                this.podcast.pendingServiceSync = false;
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.serviceBound = false;
    }
}
