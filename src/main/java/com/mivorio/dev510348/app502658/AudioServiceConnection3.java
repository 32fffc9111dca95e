/*
 * Receives the bound playback service for the Podcast14626 list screen and reconciles the two
 * playlists. An absent or empty service playlist is replaced by the activity's own. A matching one
 * replaces the activity's copy, so both share one object. In both cases the service's cache flag
 * is set from the class-wide downloadEnabled. A playback request recorded in needsPlaybackSync is
 * served here, starting at track 0, once a service and a playlist exist.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
    AudioServiceConnection3(Podcast14626 _podcast) {
        podcast = _podcast;
    }

    final Podcast14626 podcast;

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // cast the IBinder and get the AudioService instance
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioService = (AudioService) binder.getService();
        // Set before the null check below, so the flag is true even when getService returned null.
        podcast.serviceBound = true;


        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Pass the playlist to the service
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(Podcast14626.downloadEnabled);
            } else if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
                // update the playlist
                podcast.playlist = servicePlaylist;
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(Podcast14626.downloadEnabled);
                // update the adapter
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // update the UI
            // A non-empty service playlist that does not match is left untouched, but the controls
            // are still refreshed.
            podcast.updateListAdapter(podcast.getListView());

            // The flag is cleared right after playTrack(0), so a later reconnect does not start
            // playback again.
            if (podcast.needsPlaybackSync) {
                podcast.playTrack(0);
                podcast.needsPlaybackSync = false;
            }
        }
        // Runs even when no playlist is loaded, so the menu always reflects the new binding.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Clears only the flag. The audioService reference stays assigned.
        podcast.serviceBound = false;
    }
}
