package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3
    implements ServiceConnection
{
    CacheServiceConnection3(Podcast14630 podcast14630)
    {
        podcast = podcast14630;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        podcast.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        podcast.audioCacheBound = true;
        // Selects this screen's cache file before the adapter reads from it.
        podcast.audioCacheService.switchTo("Podcast14630_cache.dat");
        Podcast14630.getShuffleState();
        if(podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSameAs(podcast.audioService.getPlaylist()))
            podcast.audioService.setShuffle(true);
        PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
        // The adapter reads cache status from this bound service.
        if(playlistadapter != null)
            playlistadapter.setCacheSource(podcast.audioCacheService);
        Podcast14630.updateMenuState(podcast);
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        podcast.audioCacheBound = false;
        Podcast14630.releaseCacheConnection(podcast);
        Podcast14630.getShuffleState();
        // Detaches the adapter from the cache service once the connection is gone.
        PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
        if(playlistadapter != null)
            playlistadapter.setCacheSource(null);
    }

    private final Podcast14630 podcast;
}
