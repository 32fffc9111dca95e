package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service to an episode screen. On connect it selects this screen's cache file,
 * then refreshes the status and saved progress of the track on screen.
 */
final class EpisodeCacheConnection implements ServiceConnection {
        final Podcast14592_Episode episode;

        EpisodeCacheConnection(Podcast14592_Episode episode) {
            this.episode = episode;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a ServiceBinder, or this cast throws.
            episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
            episode.cacheBound = true;

            if (episode.cacheService != null) {
                episode.cacheService.switchTo("Podcast14592_cache.dat");

                if (episode.playlist != null) {
                    AudioItem item = episode.playlist.getItem(episode.currentTrack);
                    if (item != null) {
                        episode.refreshStatus(item.getUri());
                        if (episode.audioService == null) {
                            episode.restoreProgress(item.getUri());
                        } else {
                        	// Saved progress is restored only when the player is not already on
                        	// this playlist and track, so a live position is never overwritten.
                        	boolean switched = episode.playlist.isSameAs(episode.audioService.getPlaylist()) && 
                            		   episode.audioService.getTrackIndex() == episode.currentTrack;
                        	if (!switched) {
                        		episode.restoreProgress(item.getUri());
                        	}
                        }
                    }

                    episode.updateDownloadItems();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Both are reset together on disconnect.
            episode.cacheBound = false;
            episode.cacheService = null;
        }
    }
