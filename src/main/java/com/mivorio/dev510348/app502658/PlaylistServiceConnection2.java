/*
 * Binds the Podcast14630 list screen to the audio service, shares the playlist with it, and passes
 * the screen's downloadEnabled setting to the service as its cache flag.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection2
    implements ServiceConnection
{
    PlaylistServiceConnection2(Podcast14630 podcast14630)
    {
        podcast = podcast14630;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        podcast.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        podcast.serviceBound = true;
        if(podcast.playlist != null && podcast.audioService != null)
        {
            Playlist playlist = podcast.audioService.getPlaylist();
            // An empty service gets the screen's playlist. When the service already holds the same
            // list, the screen and its adapter switch to the service's instance. A different
            // non-empty list is left alone, and the cache flag is not touched.
            if(playlist == null || playlist.size() == 0)
            {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(Podcast14630.downloadEnabled);
            } else
            if(podcast.playlist.isSamePlaylist(playlist))
            {
                podcast.playlist = playlist;
                podcast.audioService.syncPlaylist();
                podcast.audioService.setCacheEnabled(Podcast14630.downloadEnabled);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // When pendingPlaybackSync is set, the list view is refreshed and a cache sync starts,
            // but only if both the playlist and the service exist.
            if(podcast.pendingPlaybackSync)
            {
                podcast.refreshListAdapter(podcast.getListView());
                podcast.startCacheSync();
            }
        }
        // The options menu is rebuilt on every connect, even without a playlist.
        podcast.invalidateOptionsMenu();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag is cleared, so audioService keeps its last reference.
        podcast.serviceBound = false;
    }

    private final Podcast14630 podcast;
}
