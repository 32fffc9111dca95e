package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list screen to the cache service and hands the service to the list adapter.
 */
final class CacheServiceConnection2 implements ServiceConnection {
    final Podcast14624 podcast;

    CacheServiceConnection2(Podcast14624 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This is called when the connection with the service has been
        // established, giving us the service object we can use to
        // interact with the service.
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.audioCacheBound = true;
        // The cache file is selected before the player is notified or the adapter receives the
        // service.
        podcast.audioCacheService.switchTo("Podcast14624_cache.dat");
        Podcast14624.isDownloadEnabled();

        // Notify the player service if it is running this playlist.
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCacheEnabled(true);
        }

        // Update the adapter.
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(podcast.audioCacheService);
        }

        // Safe to make the sync status display visible now
        podcast.updateStateView();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected.
        podcast.audioCacheBound = false;

        // Pending cache jobs are cancelled and the adapter's cache cleared, so no row keeps
        // reading from the lost service.
        podcast.cancelCacheJobs();
        Podcast14624.isDownloadEnabled();

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(null);
        }
    }
}
