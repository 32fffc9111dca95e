/*
 * Receives the bound cache service for the Podcast14626 list screen and opens its cache file. It
 * turns on caching in the playback service when both share a playlist. It also hands the cache
 * store to the list adapter, so rows can show cache state. On disconnect, the adapter's reference
 * is cleared along with the activity's.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    CacheServiceConnection6(Podcast14626 _podcast) {
        podcast = _podcast;
    }

    final Podcast14626 podcast;

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // cast the IBinder and get the AudioCacheService instance
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioCacheService = (AudioCacheService) binder.getService();
        podcast.cacheServiceBound = true;
        // Open the playlist cache
        podcast.audioCacheService.switchTo("Podcast14626_cache.dat");
        // Caching is forced on only for this screen's playlist. A different service playlist is
        // left as it is.
        if (podcast.audioService != null && podcast.playlist != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (podcast.playlist.isSamePlaylist(servicePlaylist)) {
                podcast.audioService.setCacheEnabled(true);
            }
        }

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            // set the reference to the audio cache service
            adapter.setCacheStore(podcast.audioCacheService);
        }
        // Runs whether or not an adapter exists yet.
        podcast.updateListAdapter(podcast.getListView());
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        podcast.cacheServiceBound = false;
        podcast.audioCacheService = null;

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            // Cleared so the adapter does not keep using a disconnected service.
            adapter.setCacheStore(null);
        }
    }
}
