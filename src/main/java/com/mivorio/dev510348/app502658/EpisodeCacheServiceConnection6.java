/*
 * Handles binding of the audio cache service for the Podcast14629_Episode screen. On connect it
 * stores the service, selects this screen's cache file, and refreshes the cache status, saved
 * progress and download menu for the shown track. On disconnect it clears the reference.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection6
    implements ServiceConnection
{
    EpisodeCacheServiceConnection6(Podcast14629_Episode podcastEpisode)
    {
        episode = podcastEpisode;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        episode.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        episode.cacheBound = true;
        if(episode.audioCacheService != null)
        {
            // switchTo is called with this screen's cache file name before any item lookup below.
            episode.audioCacheService.switchTo("Podcast14629_cache.dat");
            if(episode.playlist != null)
            {
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if(item != null)
                {
                    episode.updateCacheStatus(item.getUri());
                    if(episode.audioService != null)
                    {
                        boolean isCurrentTrack;
                        if(episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack)
                            isCurrentTrack = true;
                        else
                            isCurrentTrack = false;
                        // Saved progress is restored only when the audio service is not on this
                        // playlist at this track. Otherwise restoreProgress is skipped and the
                        // player's live position stays in place.
                        if(!isCurrentTrack)
                            episode.restoreProgress(item.getUri());
                    } else
                    {
                        episode.restoreProgress(item.getUri());
                    }
                }
                // The download menu is updated whenever a playlist exists, even if currentTrack
                // yields no item.
                episode.updateDownloadMenu();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Both fields are reset so later callers see the cache service as gone.
        episode.cacheBound = false;
        episode.audioCacheService = null;
    }

    private final Podcast14629_Episode episode;
}
