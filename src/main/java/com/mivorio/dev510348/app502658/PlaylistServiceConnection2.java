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
        Podcast14630.updateRefreshState();
        if(podcast.playlist != null && podcast.audioService != null)
        {
            Playlist playlist = podcast.audioService.getPlaylist();
            // An empty service takes this screen's playlist; a matching one is adopted so the
            // adapter shows the service's instance; a different non-empty one is left in place.
            if(playlist == null || playlist.size() == 0)
            {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setShuffle(Podcast14630.getShuffleState());
            } else
            if(podcast.playlist.matches(playlist))
            {
                podcast.playlist = playlist;
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setShuffle(Podcast14630.getShuffleState());
                Podcast14630.getShuffleState();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Podcast14630.getShuffleState();
            Podcast14630.updateMenuState(podcast);
            // A sync deferred until binding runs now, followed by the pending load.
            if(podcast.pendingPlaybackSync)
            {
                Podcast14630.syncPlaybackState(podcast);
                Podcast14630.applyPendingLoad(podcast);
            }
        }
        // The menu is rebuilt even when no service or playlist is available.
        podcast.invalidateOptionsMenu();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        podcast.serviceBound = false;
    }

    private final Podcast14630 podcast;
}
