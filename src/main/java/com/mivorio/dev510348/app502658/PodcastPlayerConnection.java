package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastPlayerConnection implements ServiceConnection {
        final Podcast14593 a;

        PodcastPlayerConnection(Podcast14593 podcast) {
            a = podcast;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
			// The binder must be a ServiceBinder, or this cast throws.
			a.audioService = (AudioService) ((ServiceBinder) service).getService();
			a.audioBound = true;
			a.syncServiceState();

            if (a.playlist != null && a.audioService != null) {
            	Playlist service_playlist = a.audioService.getPlaylist();

            	// A missing or empty service playlist is replaced by this screen's. If the content
            	// matches, the service's instance is adopted, so screen, adapter and service share
            	// one object. A different nonempty playlist is left as is.
            	if (service_playlist == null || service_playlist.size() == 0) {
            		a.audioService.setPlaylist(a.playlist);
            		a.audioService.syncPlaylist();
            		a.audioService.setCacheEnabled(Podcast14593.isCacheMenuEnabled());
            	} else if (a.playlist.isSamePlaylist(service_playlist)) {
            		a.playlist = service_playlist;
            		a.audioService.syncPlaylist();
            		a.audioService.setCacheEnabled(Podcast14593.isCacheMenuEnabled());
            		Podcast14593.isCacheMenuEnabled();
            		PlaylistAdapter adapter = (PlaylistAdapter) a.getListAdapter();
            		if (adapter != null) {
            			adapter.setPlaylist(service_playlist);
            		}
            	}

            	Podcast14593.isCacheMenuEnabled();
            	a.invalidateOptionsMenu();

            	// Track is restored before position, and only once the service is bound.
            	if (a.autoStartPending) {
            		a.bindListAdapter(a.getListView());
            	}
            }

            // The menu is rebuilt even when no playlist was set up.
            a.invalidateOptionsMenu();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        	a.audioBound = false;
        }
    }
