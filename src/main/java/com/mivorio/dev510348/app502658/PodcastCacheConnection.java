package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection implements ServiceConnection {
        final Podcast14593 a;

        PodcastCacheConnection(Podcast14593 podcast) {
            a = podcast;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
			a.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
			a.cacheBound = true;
			// getService() is used without a null check, so the service must return itself.
			a.audioCache.switchTo("Podcast14593_cache.dat");

            Podcast14593.isCacheMenuEnabled();
            // Caching is turned on only while the player is on this screen's playlist.
            if (a.audioService != null && a.playlist != null && a.playlist.isSamePlaylist(a.audioService.getPlaylist())) {
				a.audioService.setCacheEnabled(true);
			}

            PlaylistAdapter adapter = (PlaylistAdapter) a.getListAdapter();
            if (adapter != null) {
                // The adapter reads item states from this store; it is cleared to null on
                // disconnect.
                adapter.setCacheStore(a.audioCache);
            }

            a.invalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
			a.cacheBound = false;
			Podcast14593.releaseCacheState(a);

            Podcast14593.isCacheMenuEnabled();
            PlaylistAdapter adapter = (PlaylistAdapter) a.getListAdapter();
            if (adapter != null) {
                adapter.setCacheStore(null);
            }
        }
    }
