/*
 * Binds the shared audio cache store to the playlist screen. On connect it keeps the service,
 * switches it to this screen's cache file and recomputes the playback order. It turns on caching
 * in the audio service only when that service holds the same playlist, then gives the store to the
 * list adapter and refreshes the list. On disconnect it clears the reference and detaches the
 * adapter, so the adapter does not keep a store that has gone.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
	final Podcast14650 podcast;
	
	CacheServiceConnection5(Podcast14650 podcast_) {
		podcast = podcast_;
	}

	@SuppressWarnings("unchecked")
	public void onServiceConnected(ComponentName className, IBinder service) {
		podcast.audioCacheService = ((ServiceBinder<AudioCacheService>) service)
				.getService();
		podcast.cacheServiceBound = true;
		podcast.audioCacheService
				.switchTo("Podcast14650_cache.dat");
		podcast.getPlaybackOrder();

		if (podcast.audioService != null && podcast.playlist != null
				&& podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
			podcast.audioService.setCacheEnabled(true);

		final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null)
			adapter.setCacheStore(podcast.audioCacheService);

		// Initialize status of downloadable media
		podcast.updateListAdapter(podcast.getListView());
	}

	public void onServiceDisconnected(ComponentName arg0) {
		podcast.cacheServiceBound = false;
		podcast.audioCacheService = null;
		podcast.getPlaybackOrder();
		
		final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null)
			adapter.setCacheStore(null);
	}
}
