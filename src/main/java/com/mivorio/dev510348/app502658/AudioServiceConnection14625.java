package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/**
 * Binds Podcast14625's list to the player service and reconciles the two playlists once connected,
 * as PlayerServiceConnection does for Podcast14624.
 */
final class AudioServiceConnection14625 implements ServiceConnection {
    final Podcast14625 podcast;

    AudioServiceConnection14625(Podcast14625 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.serviceBound = true;

        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            // An idle service takes this list; one that holds the same list is shared with it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(Podcast14625.enableDownloads);
            } else if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
                podcast.playlist = servicePlaylist;
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(Podcast14625.enableDownloads);
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The rows show each track's play state, known now.
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (podcast.pendingResume) {
                podcast.applyPlaylistToService(podcast.playlist);
                podcast.restoreListState(podcast.getListView());
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
    }
}
