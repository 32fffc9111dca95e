/*
 * Brings the cache in line with storage and the player on a background thread. Pinned entries are
 * unpinned when their file is gone or storage is unavailable, queued downloads are started,
 * playing or streaming marks on tracks not being played become stopped, and the service's current
 * track gets its live state. Without a service, only the unpin check runs. onPostExecute redraws
 * the list when any entry changed.
 */
package com.mivorio.dev510348.app502658;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheLoadTask14623 extends AsyncTask<Object,Object,Object> {
	final Podcast14623 podcast;
	
	public CacheLoadTask14623(Podcast14623 r) {
		podcast = r;
	}
	
	/**
	 * Does nothing on cancellation, so the rows are not redrawn.
	 */
	protected final void onCancelled() {
	}
	
	protected final Object doInBackground(Object[] nothing) {
		boolean refreshRequired = false;
		if ((podcast.playlist != null) && (podcast.audioCacheService != null)) {
			boolean writable = StorageChecker.isExternalStorageWritable();
			boolean available = StorageChecker.isExternalStorageAvailable();
			if (podcast.audioService != null) {
				boolean audioServicePlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
				AudioItem playingItem = audioServicePlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
				int itemCount = podcast.playlist.size();
				// The loop stops at the next item once cancellation is requested; entries already
				// changed stay changed.
				for (int i = 0; (i < itemCount) && (!isCancelled()); ++i) {
					AudioItem item = podcast.playlist.getItem(i);
					if (item == null) continue;
					String cacheKey = item.getUri();
					boolean playingFlag = AudioItem.isSameTrack(item, playingItem);
					if (podcast.audioCacheService.hasItem(cacheKey)) {
						CacheItem cacheItem = podcast.audioCacheService.getItem(cacheKey);
						// Unpin entries whose cached file is no longer there
						if (cacheItem.isPinned() && !(available && Podcast14623.isDownloaded(podcast, cacheKey))) {
							podcast.audioCacheService.setPinned(cacheKey, false);
							refreshRequired = true;
						}
						CacheState state = cacheItem.getState();
						// Queued downloads start only with storage writable and only for
						// downloadable, non-local items.
						if (writable && (state == CacheState.QUEUED)) {
							if (item.isDownloadable() && !item.getSource().isLocal()) {
								// Starting a download does not set refreshRequired.
								podcast.audioCacheService.startDownload(item.getUri(), false, false);
							}
						} else {
							// A playing or streaming mark on a track that the service is not
							// playing from this list becomes STOPPED.
							if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!audioServicePlaylist) || (!playingFlag))) {
								podcast.audioCacheService.putState(cacheKey, CacheState.STOPPED);
								refreshRequired = true;
							}
						}
					}
					// Runs even for tracks that have no cache entry. If the service is neither
					// playing nor paused, the state is left unchanged.
					if (audioServicePlaylist && playingFlag) {
						if (podcast.audioService.isPlaying()) {
							if (podcast.audioService.isStreaming()) {
								podcast.audioCacheService.putState(cacheKey, CacheState.STREAMING);
								refreshRequired = true;
							} else {
								podcast.audioCacheService.putState(cacheKey, CacheState.PLAYING);
								refreshRequired = true;
							}
						} else {
							if (podcast.audioService.isPaused()) {
								podcast.audioCacheService.putState(cacheKey, CacheState.PAUSED);
								refreshRequired = true;
							}
						}
					}
				}
			} else {
				int itemCount = podcast.playlist.size();
				for (int i = 0; (i < itemCount) && (!isCancelled()); ++i) {
					AudioItem item = podcast.playlist.getItem(i);
					if (item == null) continue;
					String cacheKey = item.getUri();
					if (podcast.audioCacheService.hasItem(cacheKey) && podcast.audioCacheService.getItem(cacheKey).isPinned()
							&& !(available && Podcast14623.isDownloaded(podcast, cacheKey))) {
						podcast.audioCacheService.setPinned(cacheKey, false);
						refreshRequired = true;
					}
				}
			}
		}
		// True means at least one entry's state or pin changed.
		return new Boolean(refreshRequired);
	}

	protected final void onPostExecute(Object result) {
		Boolean value = (Boolean) result;
		if (!isCancelled() && value) {
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
