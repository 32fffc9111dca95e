/*
 * Receives the bound cache service for the Podcast14627 list screen and opens that screen's own
 * cache file. It enables caching in the playback service if that service holds the same playlist,
 * and gives the list adapter the cache store. Disconnect clears the bound flag, the service
 * reference and the adapter's store.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnectionAlt implements ServiceConnection {
    PodcastCacheConnectionAlt(Podcast14627 _activity) {
        activity = _activity;
    }

    final Podcast14627 activity;

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // cast the IBinder and get the AudioCacheService instance
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioCacheService = (AudioCacheService) binder.getService();
        // The next call opens a file distinct from the one the Podcast14626 screens use, so the
        // two lists keep separate cache stores.
        activity.audioCacheBound = true;
        // Open the playlist cache
        activity.audioCacheService.switchTo("Podcast14627_cache.dat");
        // Caching is forced on only when the playback service has this screen's playlist.
        if (activity.audioService != null && activity.playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                activity.audioService.setCacheEnabled(true);
            }
        }

        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        if (adapter != null) {
            // set the reference to the audio cache service
            adapter.setCacheStore(activity.audioCacheService);
        }
        // Refreshes the list whether or not an adapter existed to receive the store.
        activity.updateListAdapter(activity.getListView());
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        activity.audioCacheBound = false;
        activity.audioCacheService = null;

        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        if (adapter != null) {
            // Without this, the adapter would keep the store of the unbound service.
            adapter.setCacheStore(null);
        }
    }
}
