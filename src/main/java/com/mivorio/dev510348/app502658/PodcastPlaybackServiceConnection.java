/*
 * Binds a Podcast14628 screen to the playback service. The screen gives the player its playlist
 * when the player has none, or adopts the player's matching playlist and points the adapter at it.
 * It then refreshes the list and plays track 0 if auto-play was requested. A player holding a
 * different non-empty playlist is left unchanged.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastPlaybackServiceConnection implements ServiceConnection {
    final Podcast14628 podcast;

    PodcastPlaybackServiceConnection(Podcast14628 podcast14628) {
        this.podcast = podcast14628;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.podcast.serviceBound = true;
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist current = this.podcast.audioService.getPlaylist();
            // In both handled cases the cache setting comes from the static offlineCacheEnabled
            // flag.
            if (current == null || current.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setCacheEnabled(Podcast14628.offlineCacheEnabled);
            } else if (this.podcast.playlist.isSamePlaylist(current)) {
                this.podcast.playlist = current;
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setCacheEnabled(Podcast14628.offlineCacheEnabled);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(current);
                }
            }
            // Runs in every case, including when the player holds a different playlist.
            this.podcast.refreshList(this.podcast.getListView());
            if (this.podcast.pendingAutoPlay) {
                this.podcast.playTrack(0);
                // The flag is cleared after the call, so auto-play fires once for each request.
                this.podcast.pendingAutoPlay = false;
            }
        }
        // Runs even when there is no playlist or no service.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag drops here; audioService keeps its reference.
        this.podcast.serviceBound = false;
    }
}
