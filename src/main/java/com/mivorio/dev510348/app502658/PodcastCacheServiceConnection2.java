/*
 * Once the cache service is bound, loads this screen's cache file, enables caching on the player
 * if it holds this playlist, hands the cache store to the list adapter and refreshes the list. On
 * disconnect the adapter's store is set to null and the bound flag drops.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheServiceConnection2 implements ServiceConnection {
	final Podcast14628 podcast;

	PodcastCacheServiceConnection2(Podcast14628 podcast14628) {
		this.podcast = podcast14628;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.podcast.audioCacheBound = true;
		// Called without a null check, so getService must return a service at this point.
		this.podcast.audioCacheService.switchTo("Podcast14628_cache.dat");
		// Caching is switched on only when the player's playlist is the same as this screen's.
		if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
			this.podcast.audioService.setCacheEnabled(true);
		}
		PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
		if (playlistAdapter != null) {
			playlistAdapter.setCacheStore(this.podcast.audioCacheService);
		}
		this.podcast.refreshList(this.podcast.getListView());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.podcast.audioCacheBound = false;
		PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
		if (playlistAdapter != null) {
			playlistAdapter.setCacheStore(null);
		}
	}
}
