package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list screen to the player service and reconciles the two playlists once connected.
 */
final class PlayerServiceConnection implements ServiceConnection {

    final Podcast14624 podcast;

    PlayerServiceConnection(Podcast14624 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This is called when the connection with the service has been
        // established, giving us the service object we can use to
        // interact with the service.
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        // serviceBound turns true even when the playlist branch below is skipped.
        podcast.serviceBound = true;
        Podcast14624.logw();

        // Determine whether the service is already active with a different
        // playlist than the one we're using.
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist svc_playlist = podcast.audioService.getPlaylist();
            // A missing or empty service playlist counts as an idle service, which then takes the
            // local playlist.
            if (svc_playlist == null || svc_playlist.size() == 0) {
                // Service is new.  Associate with current playlist.
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(Podcast14624.isDownloadEnabled());
            } else {
                // Service is active.  Check if using same playlist.
                if (podcast.playlist.isSamePlaylist(svc_playlist)) {
                    // An equivalent playlist adopts the service's object so both sides share one
                    // instance; a different non-empty playlist is left alone.
                    podcast.playlist = svc_playlist;
                    podcast.audioService.syncPlaylist();
                    podcast.audioService.setCacheEnabled(Podcast14624.isDownloadEnabled());
                    Podcast14624.isDownloadEnabled();
                    PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svc_playlist);
                    }
                }
            }
            Podcast14624.isDownloadEnabled();

            // Now that the service connection is up
            // it's safe to show track status view.
            podcast.updateStateView();

            // Check if any playlist update needs to be sent to the service
            if (podcast.playlistSyncPending) {
                // A sync deferred while unbound is sent now, prepared before it is sent.
                podcast.syncServicePlaylist(podcast.playlist);
                podcast.refreshList(podcast.getListView());
            }
        }

        // Check to see if an update to the menu is needed.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected.
        podcast.serviceBound = false;
    }
}
