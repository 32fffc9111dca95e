/*
 * Connects the podcast list screen to the audio service. On connect it stores the service and
 * gives it the screen's playlist when the service has none, or adopts the service's own playlist
 * when both hold the same contents, then starts a cache refresh and redraws the menu. On
 * disconnect only the bound flag is cleared, and audioService keeps its last value.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection14622 implements ServiceConnection {
	final Podcast14622 podcast;
	
	AudioServiceConnection14622(Podcast14622 r) {
		podcast = r;
	}
	
	public final void onServiceConnected(ComponentName className, IBinder service) {
		podcast.audioService = (AudioService)((ServiceBinder)service).getService();
		podcast.serviceBound = true;
		if ((podcast.playlist != null) && (podcast.audioService != null)) {
			Playlist other = podcast.audioService.getPlaylist();
			// An absent or empty service playlist is replaced, while a different non-empty one is
			// left as it is.
			if ((other == null) || (other.size() == 0)) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.syncPlaylist();
				podcast.audioService.setCacheEnabled(Podcast14622.useCache);
			} else {
				// Equal contents: adopt the service's own instance so later equals checks match
				// and the adapter shows the same object.
				if (podcast.playlist.isSamePlaylist(other)) {
					podcast.playlist = other;
					podcast.audioService.syncPlaylist();
					podcast.audioService.setCacheEnabled(Podcast14622.useCache);
					PlaylistAdapter playlistAdapter = (PlaylistAdapter) podcast.getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(other);
					}
				}
			}
			podcast.startCacheRefreshTask();
			// The list is refreshed and scrolled to the top only when a load is flagged as
			// pending.
			if (podcast.playlistLoadPending) {
				podcast.refreshList(podcast.getListView());
				podcast.scrollToTop();
			}
		}
		podcast.invalidateOptionsMenu();
	}
	
	public final void onServiceDisconnected(ComponentName arg0) {
		podcast.serviceBound = false;
	}
}
