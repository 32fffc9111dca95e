package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/**
 * Binds Podcast14625's list to the cache service and hands the service to the list adapter, as
 * CacheServiceConnection2 does for Podcast14624.
 */
final class CacheConnection14625 implements ServiceConnection {
    final Podcast14625 podcast;

    CacheConnection14625(Podcast14625 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.audioCacheBound = true;
        // The screen's own cache file; its LOADED broadcast starts the cache check.
        podcast.audioCacheService.switchTo("Podcast14625_cache.dat");

        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCacheEnabled(true);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(podcast.audioCacheService);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        if (podcast.cacheLoadTask != null) {
            podcast.cacheLoadTask.cancel(true);
            podcast.cacheLoadTask = null;
        }
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(null);
        }
    }
}
