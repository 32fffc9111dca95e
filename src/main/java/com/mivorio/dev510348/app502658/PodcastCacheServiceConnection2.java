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
		this.podcast.audioCacheService.loadCache("Podcast14628_cache.dat");
		Podcast14628 podcast14628 = this.podcast;
		Podcast14628.access$4000();
		// Caching is switched on in the player only when it plays this podcast's playlist.
		if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSame(this.podcast.audioService.getPlaylist())) {
			this.podcast.audioService.setCacheEnabled(true);
		}
		// The adapter gets the service here and null on disconnect.
		PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
		if (playlistAdapter != null) {
			playlistAdapter.setCacheService(this.podcast.audioCacheService);
		}
		Podcast14628.access$5900(this.podcast);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// audioCacheService keeps its reference after disconnect, so audioCacheBound is the flag
		// to check.
		this.podcast.audioCacheBound = false;
		Podcast14628.access$6700(this.podcast);
		Podcast14628 podcast14628 = this.podcast;
		Podcast14628.access$4000();
		PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
		if (playlistAdapter != null) {
			playlistAdapter.setCacheService((CacheProvider) null);
		}
	}
}
