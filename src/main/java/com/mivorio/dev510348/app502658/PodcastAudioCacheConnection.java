/*
 * Binds the Podcast14630 screen to the audio cache service, selects this screen's cache file, and
 * hands the service to the list adapter. On disconnect the adapter loses the service again.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastAudioCacheConnection
    implements ServiceConnection
{
   PodcastAudioCacheConnection(Podcast14630 podcast14630)
    {
        podcast = podcast14630;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        podcast.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        podcast.audioCacheBound = true;
        // switchTo is called with Podcast14630_cache.dat before the adapter receives the service.
        podcast.audioCacheService.switchTo("Podcast14630_cache.dat");
        // Caching is enabled in the audio service only when the service holds this screen's
        // playlist.
        if(podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
            podcast.audioService.setCacheEnabled(true);
        PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
        if(playlistadapter != null)
            playlistadapter.setCacheStore(podcast.audioCacheService);
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        podcast.audioCacheBound = false;
        // Disconnect also clears adapterListener and the adapter's cache store, while
        // audioCacheService keeps its reference.
        podcast.adapterListener = null;
        PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
        if(playlistadapter != null)
            playlistadapter.setCacheStore(null);
    }

    private final Podcast14630 podcast;
}
