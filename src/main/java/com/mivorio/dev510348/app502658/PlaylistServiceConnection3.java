/*
 * On binding the player service, pushes the podcast's playlist and play order to a service that
 * holds no list. If the service already holds the same list, it adopts the service's instance,
 * resyncs, and rebinds the adapter. A service holding a different non-empty list is left
 * unchanged. The list is then redrawn, and a pending reload starts track 0.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection3
        implements ServiceConnection {
    final Podcast14644 podcast;

    PlaylistServiceConnection3(Podcast14644 paramPodcast14644) {
        this.podcast = paramPodcast14644;
    }

    @Override
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
        this.podcast.audioService = ((AudioService) ((ServiceBinder) paramIBinder).getService());
        this.podcast.serviceBound = true;
        Playlist localPlaylist;
        if ((this.podcast.playlist != null) && (this.podcast.audioService != null)) {
            localPlaylist = this.podcast.audioService.getPlaylist();
            // An empty service receives this list, then syncPlaylist and the current play order.
            if ((localPlaylist == null) || (localPlaylist.size() == 0)) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                AudioService localAudioService2 = this.podcast.audioService;
                localAudioService2.setPlayOrder(this.podcast.getPlayOrder());
            } else if (this.podcast.playlist.isSamePlaylist(localPlaylist)) {
                this.podcast.playlist = localPlaylist;
                this.podcast.audioService.syncPlaylist();
                AudioService localAudioService1 = this.podcast.audioService;
                localAudioService1.setPlayOrder(this.podcast.getPlayOrder());
                PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (localPlaylistAdapter != null) localPlaylistAdapter.setPlaylist(localPlaylist);
            }
            this.podcast.updateListView(this.podcast.getListView());
            // Starts track 0 once, then clears the flag so that a later rebind does not restart
            // playback.
            if (this.podcast.playlistNeedsReload) {
                this.podcast.playTrack(0);
                this.podcast.playlistNeedsReload = false;
            }
        }
        // Invalidated even when no playlist exists.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName) {
        // Only the flag is cleared here; the audioService reference is kept.
        this.podcast.serviceBound = false;
    }
}
