/*
 * Receives the bound cache service for the single-episode screen and opens the shared cache file.
 * It then refreshes the episode's download status, its saved seek position and the cache menu
 * entries. The saved position is restored only when the service is not already on this track, so a
 * live position is not overwritten.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    CacheServiceConnection3(Podcast14626_Episode _activity) {
        activity = _activity;
    }

    final Podcast14626_Episode activity;

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // cast the IBinder and get the AudioCacheService instance
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioCacheService = (AudioCacheService) binder.getService();
        // Set before the null check, so the flag is true even when getService returns null.
        activity.cacheServiceBound = true;

        if (activity.audioCacheService != null) {
            // Uses the same file name as the Podcast14626 list connection, so both screens read
            // one cache store.
            activity.audioCacheService.switchTo("Podcast14626_cache.dat");

            if (activity.playlist != null) {
                // A null track skips the status and seek updates, but the menu entries are still
                // refreshed.
                AudioItem track = activity.playlist.getItem(activity.currentTrackIndex);
                if (track != null) {
                    activity.updateStatusFor(track.getUri());
                    if (activity.audioService != null) {
                        Playlist servicePlaylist = activity.audioService.getPlaylist();
                        // For example, with the same playlist and the service on track 3, episode
                        // track 3 keeps the live position, while track 4 restores its saved one.
                        boolean isTrackPlaying = activity.playlist.isSamePlaylist(servicePlaylist) && activity.audioService.getTrackIndex() == activity.currentTrackIndex;
                        if (!isTrackPlaying) {
                            activity.restoreSeekPosition(track.getUri());
                        }
                    } else {
                        activity.restoreSeekPosition(track.getUri());
                    }
                }
                activity.updateCacheMenuItems();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        activity.cacheServiceBound = false;
        // Cleared so that later callbacks see no cache service and take their null branches.
        activity.audioCacheService = null;
    }
}
