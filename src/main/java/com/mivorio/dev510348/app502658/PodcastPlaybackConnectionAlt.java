/*
 * Receives the bound playback service for the Podcast14627 list screen and settles which playlist
 * the two share. An absent or empty service playlist receives the activity's. A matching service
 * playlist replaces the activity's and the adapter's copies. Both cases sync the service and set
 * its cache flag from the class-wide downloadEnabled. A start request held in needsListRefresh
 * plays track 0 once and is then cleared.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastPlaybackConnectionAlt implements ServiceConnection {
    PodcastPlaybackConnectionAlt(Podcast14627 _activity) {
        activity = _activity;
    }

    final Podcast14627 activity;

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioService = (AudioService) binder.getService();
        // Set before the null check below, so the flag is true even when getService returned null.
        activity.serviceBound = true;


        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Pass the playlist to the service
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
                // Reads downloadEnabled from this screen's class, not from Podcast14626.
                activity.audioService.setCacheEnabled(Podcast14627.downloadEnabled);
            } else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                // update the playlist
                activity.playlist = servicePlaylist;
                activity.audioService.syncPlaylist();
                activity.audioService.setCacheEnabled(Podcast14627.downloadEnabled);
                // update the adapter
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // update the UI
            // A non-matching service playlist is left untouched, but the controls are still
            // refreshed.
            activity.updateListAdapter(activity.getListView());

            // Checked only when a service and a playlist exist, so an early connection without a
            // playlist keeps the request pending.
            if (activity.needsListRefresh) {
                activity.playTrack(0);
                activity.needsListRefresh = false;
            }
        }
        // Runs on every connect, with or without a playlist.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared. The audioService reference stays assigned.
        activity.serviceBound = false;
    }
}
