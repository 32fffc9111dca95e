/*
 * Attaches the audio player service to the Podcast14593 list screen and reconciles playlists. An
 * empty service receives the screen's playlist; a service holding the same playlist is kept, and
 * the screen and list adapter switch to the service's instance; a different non-empty playlist is
 * left as it is.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastPlayerConnection implements ServiceConnection {
        final Podcast14593 podcast;

        PodcastPlayerConnection(Podcast14593 podcast) {
            this.podcast = podcast;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
			podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
			podcast.audioBound = true;
			// Runs before reconciliation, while the screen may still hold its own playlist
			// instance.
			podcast.syncServiceState();

            if (podcast.playlist != null && podcast.audioService != null) {
            	Playlist service_playlist = podcast.audioService.getPlaylist();

            	if (service_playlist == null || service_playlist.size() == 0) {
            		podcast.audioService.setPlaylist(podcast.playlist);
            		podcast.audioService.syncPlaylist();
            		// The player's caching follows the cache menu setting in both reconciliation
            		// cases.
            		podcast.audioService.setCacheEnabled(Podcast14593.isCacheMenuEnabled());
            	} else if (podcast.playlist.isSamePlaylist(service_playlist)) {
            		podcast.playlist = service_playlist;
            		podcast.audioService.syncPlaylist();
            		podcast.audioService.setCacheEnabled(Podcast14593.isCacheMenuEnabled());
            		Podcast14593.isCacheMenuEnabled();
            		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
            		if (adapter != null) {
            			adapter.setPlaylist(service_playlist);
            		}
            	}

            	Podcast14593.isCacheMenuEnabled();
            	podcast.invalidateOptionsMenu();

            	// With an auto-start pending, the list adapter is bound again once the player is
            	// known.
            	if (podcast.autoStartPending) {
            		podcast.bindListAdapter(podcast.getListView());
            	}
            }

            podcast.invalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        	podcast.audioBound = false;
        }
    }
