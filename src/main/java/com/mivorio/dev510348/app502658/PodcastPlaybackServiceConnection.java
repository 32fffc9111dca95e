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
        Podcast14628 podcast14628 = this.podcast;
        Podcast14628.access$3000();
        // Unlike on the episode screen, a non-matching playlist already in the service is never
        // replaced here.
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist current = this.podcast.audioService.getPlaylist();
            if (current == null || current.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.preparePlaylist();
                this.podcast.audioService.setCacheEnabled(Podcast14628.access$4000());
            } else if (this.podcast.playlist.matches(current)) {
                this.podcast.playlist = current;
                this.podcast.audioService.preparePlaylist();
                this.podcast.audioService.setCacheEnabled(Podcast14628.access$4000());
                Podcast14628.access$4000();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(current);
                }
            }
            Podcast14628.access$4000();
            Podcast14628.access$5900(this.podcast);
            // A pending auto-play runs only once both the service and the playlist are present.
            if (this.podcast.pendingAutoPlay) {
                Podcast14628.access$6500(this.podcast);
                Podcast14628.access$6600(this.podcast);
            }
        }
        // Runs even when binding produced no service.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.serviceBound = false;
    }
}
