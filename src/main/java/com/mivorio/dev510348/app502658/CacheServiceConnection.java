/*
 * Connects the podcast list screen to the audio cache service. On connect it switches the cache to
 * the Podcast14622_cache.dat store and lets the audio service use the cache when it plays this
 * screen's playlist. It then gives the store to the list adapter and starts a cache refresh. On
 * disconnect it stops the refresh and detaches the store from the adapter.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
	final Podcast14622 podcast;
	
	CacheServiceConnection(Podcast14622 r) {
		podcast = r;
	}
	
	public final void onServiceConnected(ComponentName className, IBinder service) {
		podcast.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		podcast.audioCacheBound = true;
		podcast.audioCacheService.switchTo("Podcast14622_cache.dat");
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if ((podcast.audioService != null) && (podcast.playlist != null) && (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))) {
			podcast.audioService.setCacheEnabled(true);
		}
		if (adapter != null) {
			adapter.setCacheStore(podcast.audioCacheService);
		}
		podcast.startCacheRefreshTask();
	}
	
	public final void onServiceDisconnected(ComponentName arg0) {
		podcast.audioCacheBound = false;
		podcast.stopCacheRefreshTask();
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(null);
		}
	}
}
