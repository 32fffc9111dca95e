/*
 * Binds a Podcast14623 screen to the cache service. On connect it selects the screen's cache file,
 * turns on the player's cache when the player holds this playlist, lets the list rows read cache
 * states and starts the load task. On disconnect it stops that task and detaches the rows.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection2 implements ServiceConnection {
	final Podcast14623 podcast;
	
	AudioCacheServiceConnection2(Podcast14623 r) {
		podcast = r;
	}
	
	public final void onServiceConnected(ComponentName className, IBinder service) {
		podcast.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		podcast.audioCacheConnected = true;
		podcast.audioCacheService.switchTo("Podcast14623_cache.dat");
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		// Only a bound player holding this same playlist gets the cache turned on, so its
		// downloaded tracks play from their files.
		if ((podcast.audioService != null) && (podcast.playlist != null) && (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))) {
			podcast.audioService.setCacheEnabled(true);
		}
		if (adapter != null) {
			adapter.setCacheStore(podcast.audioCacheService);
		}
		podcast.startCacheLoadTask();
	}
	
	public final void onServiceDisconnected(ComponentName arg0) {
		podcast.audioCacheConnected = false;
		podcast.stopCacheLoadTask();
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(null);
		}
	}
}
