/*
 * Attaches the audio cache service to the Podcast14593 list screen. On connect it selects this
 * screen's cache file, enables caching in the player when the player holds this playlist, and
 * hands the cache to the list adapter so rows can show it; on disconnect the adapter's cache is
 * detached and releaseCacheState runs.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection implements ServiceConnection {
        final Podcast14593 podcast;

        PodcastCacheConnection(Podcast14593 podcast) {
            this.podcast = podcast;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
			podcast.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
			podcast.cacheBound = true;
			podcast.audioCache.switchTo("Podcast14593_cache.dat");

            Podcast14593.isCacheMenuEnabled();
            // Caching is enabled in the player only for this screen's playlist, not for a playlist
            // of another screen.
            if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
				podcast.audioService.setCacheEnabled(true);
			}

            PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.setCacheStore(podcast.audioCache);
            }

            podcast.invalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
			podcast.cacheBound = false;
			Podcast14593.releaseCacheState(podcast);

            Podcast14593.isCacheMenuEnabled();
            PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.setCacheStore(null);
            }
        }
    }
