/*
 * Connects the Podcast14592 episode screen to the audio cache service. On connect it stores the
 * service, switches it to this screen's cache file, refreshes the current track's status, reloads
 * the saved position when the player is not on that track, and updates the download menu; on
 * disconnect it drops the reference.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection {
        final Podcast14592_Episode episode;

        EpisodeCacheConnection(Podcast14592_Episode episode) {
            this.episode = episode;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            episode.mCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
            // The bound flag is set even when getService returns null; every later step is then
            // skipped.
            episode.mCacheBound = true;

            if (episode.mCacheService != null) {
                episode.mCacheService.switchTo("Podcast14592_cache.dat");

                if (episode.mPlaylist != null) {
                    AudioItem item = episode.mPlaylist.getItem(episode.mCurrentTrack);
                    if (item != null) {
                        episode.refreshStatus(item.getUri());
                        if (episode.mService == null) {
                            episode.restoreProgress(item.getUri());
                        } else {
                        	// When the player already holds this playlist at this track, its live
                        	// position wins over the cached one.
                        	boolean sameTrack = episode.mPlaylist.isSamePlaylist(episode.mService.getPlaylist()) && 
                            		   episode.mService.getTrackIndex() == episode.mCurrentTrack;
                        	if (!sameTrack) {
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
            episode.mCacheBound = false;
            episode.mCacheService = null;
        }
    }
