/*
 * Connects the Podcast14593 episode screen to the audio cache service, then brings the current
 * track's cache state, saved position and menu items up to date. Disconnection clears both the
 * reference and the bound flag, so later null checks on audioCache skip cache work.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnectionAlt implements ServiceConnection {
        final Podcast14593_Episode episode;

        EpisodeCacheConnectionAlt(Podcast14593_Episode episode) {
            this.episode = episode;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
            episode.cacheBound = true;

            if (episode.audioCache != null) {
                // The cache file is selected before any per-item lookup, so states and positions
                // come from this screen's file.
                episode.audioCache.switchTo("Podcast14593_cache.dat");

                if (episode.playlist != null) {
                    AudioItem item = episode.playlist.getItem(episode.currentTrack);
                    if (item != null) {
                        episode.updateCacheState(item.getUri());

                        // The saved position is loaded unless the player is on this same playlist
                        // and track, where the player's own position applies.
                        if (episode.audioService == null) {
                            episode.updateSavedPosition(item.getUri());
                        } else {
                        	boolean sameTrack = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && 
                               		           episode.audioService.getTrackIndex() == episode.currentTrack;
                        	if (!sameTrack) {
                            	episode.updateSavedPosition(item.getUri());
                        	}
                        }
                    }

                    // Runs whenever a playlist exists, even if the current index yields no item.
                    episode.updateMenuItems();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            episode.cacheBound = false;
            episode.audioCache = null;
        }
    }
