/*
 * Reconciles the podcast's playlist with the audio cache service on a background thread. It clears
 * pinned flags for files that are no longer available, restarts queued downloads, and corrects
 * stored playback states against the live player. doInBackground returns whether any cache entry
 * changed, and onPostExecute then tells the list adapter to redraw. Both loops stop early once the
 * task is cancelled.
 */
package com.mivorio.dev510348.app502658;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
	final Podcast14627 podcast;

	public CacheSyncTask(Podcast14627 podcast2) {
		this.podcast = podcast2;
	}

	@Override
	protected final Object doInBackground(Object[] objArr) {
		int i = 0;
		boolean changed;
		// With no playlist or no cache service there is nothing to reconcile, so the result is
		// false and the list is not redrawn.
		if (this.podcast.playlist == null || this.podcast.audioCacheService == null) {
			changed = false;
		} else {
			// Storage availability is read once before the loop, so every item is judged against
			// the same snapshot.
			boolean storageReadable = StorageChecker.isExternalStorageAvailable();
			boolean storageWritable = StorageChecker.isExternalStorageWritable();
			boolean itemsChanged;
			if (this.podcast.audioService != null) {
				boolean isCurrentPlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
				// The player's current item is looked up only when the player holds this same
				// playlist; otherwise AudioItem.empty() is compared instead.
				AudioItem currentItem = isCurrentPlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
				int count = this.podcast.playlist.size();
				itemsChanged = false;
				while (i < count && !isCancelled()) {
					AudioItem item = this.podcast.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						boolean isCurrentItem = AudioItem.isSameTrack(item, currentItem);
						if (this.podcast.audioCacheService.hasItem(url)) {
							CacheItem cacheItem = this.podcast.audioCacheService.getItem(url);
							// The cached flag is dropped when storage can't be read or isFileCached
							// returns false for the url.
							if (cacheItem.isPinned() && (!storageReadable || !this.podcast.isFileCached(url))) {
								this.podcast.audioCacheService.setPinned(url, false);
								itemsChanged = true;
							}
							CacheState state = cacheItem.getState();
							if (storageWritable && state == CacheState.QUEUED) {
								// A queued entry is restarted only if the item is downloadable and
								// its download file does not exist yet.
								if (item.isDownloadable() && !StorageChecker.fileExists(this.podcast.audioCacheService.getDownloadPath(url))) {
									this.podcast.audioCacheService.startDownload(item.getUri(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
								this.podcast.audioCacheService.putState(url, CacheState.STOPPED);
								itemsChanged = true;
							}
						}
						// The current item's entry is then overwritten with the live state. If the
						// player is neither playing nor paused, the entry keeps whatever state it
						// had.
						if (isCurrentPlaylist && isCurrentItem) {
							if (this.podcast.audioService.isPlaying()) {
								if (this.podcast.audioService.isStreaming()) {
									this.podcast.audioCacheService.putState(url, CacheState.STREAMING);
									itemsChanged = true;
								} else {
									this.podcast.audioCacheService.putState(url, CacheState.PLAYING);
									itemsChanged = true;
								}
							} else if (this.podcast.audioService.isPaused()) {
								this.podcast.audioCacheService.putState(url, CacheState.PAUSED);
								itemsChanged = true;
							}
						}
					}
					i++;
				}
			} else {
				int count = this.podcast.playlist.size();
				itemsChanged = false;
				i = 0;
				while (i < count && !isCancelled()) {
					AudioItem item = this.podcast.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						if (this.podcast.audioCacheService.hasItem(url) && this.podcast.audioCacheService.getItem(url).isPinned() && (!storageReadable || !this.podcast.isFileCached(url))) {
							this.podcast.audioCacheService.setPinned(url, false);
							itemsChanged = true;
						}
					}
					i++;
				}
			}
			changed = itemsChanged;
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean bool = (Boolean) obj;
		// A cancelled task leaves the list untouched, even if entries changed.
		if (!isCancelled() && bool.booleanValue()) {
			BaseAdapter baseAdapter = (BaseAdapter) this.podcast.getListAdapter();
			if (baseAdapter != null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
