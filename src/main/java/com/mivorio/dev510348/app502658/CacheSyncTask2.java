package com.mivorio.dev510348.app502658;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Task that syncs the cache state of all playlist items with the audio
 * services.
 */
final class CacheSyncTask2 extends AsyncTask<Object, Integer, Boolean> {
	final Podcast14650 podcast;

	public CacheSyncTask2(Podcast14650 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		// Returns true when any item was unpinned or had its state changed, so the list needs
		// redrawing.
		boolean refreshView = false;
		if (podcast.playlist != null && podcast.audioCacheService != null) {
			final boolean canSave = StorageChecker.isExternalStorageWritable();
			final boolean canQueue = StorageChecker.isExternalStorageAvailable();

			if (podcast.audioService != null) {
				final boolean playbackSwitched = podcast.playlist
						.isSamePlaylist(podcast.audioService.getPlaylist());
				// When the service plays another playlist, AudioItem.empty() is used, so no item
				// here counts as current.
				final AudioItem currentItem = playbackSwitched ? podcast.audioService
						.getCurrentItem() : AudioItem.empty();

				final int count = podcast.playlist.size();
				// isCancelled is checked per item, so a cancelled sync stops partway and the
				// states already written remain.
				for (int index = 0; (index < count) && !isCancelled(); index++) {
					final AudioItem rawItem = podcast.playlist.getItem(index);
					if (rawItem != null) {
						final String fileName = rawItem.getUri();
						final boolean playbackStarted = playbackSwitched
								&& AudioItem.isSameTrack(rawItem, currentItem);
						
						// See if already registered in the cache
						if (podcast.audioCacheService.hasItem(fileName)) {
							// Unpin expired items whose cache file is gone
							final CacheItem cacheItem = podcast.audioCacheService.getItem(fileName);
							if (cacheItem.isPinned()) {
								// An expired item is unpinned when storage is not mounted or its
								// cache file no longer exists.
								if (!canQueue || !podcast.cachedFileExists(fileName)) {
									podcast.audioCacheService
											.setPinned(fileName, false);
									refreshView = true;
								}
							}
							
							// If left queued, update status
							final CacheState cacheState = cacheItem.getState();
							// Queued downloads restart only when storage is writable and the item
							// is downloadable and not remote.
							if (canSave && (cacheState == CacheState.QUEUED)) {
								// Restart the download of queued items that are not remote
								if (rawItem.isDownloadable() && !StorageChecker.fileExists(podcast.audioCacheService.getDownloadPath(fileName)))
									podcast.audioCacheService.startDownload(rawItem.getUri(),
											false, false);
							} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)) {
								// A PLAYING or STREAMING state on anything but the service's
								// current item is stale and is reset to STOPPED.
								if (!playbackStarted || !playbackSwitched) {
									// Reset stale playing state
									podcast.audioCacheService.putState(fileName,
											CacheState.STOPPED);
									refreshView = true;
								}
							}
						}
						
						// Update for current item
						if (playbackStarted) {
							// This runs after the stale reset, so the current item ends up with
							// the service's live state.
							if (podcast.audioService.isPlaying()) {
								if (podcast.audioService.isStreaming()) {
									podcast.audioCacheService.putState(fileName,
											CacheState.STREAMING);
									refreshView = true;
								} else {
									podcast.audioCacheService.putState(fileName,
											CacheState.PLAYING);
									refreshView = true;
								}
							} else if (podcast.audioService.isPaused()) {
								podcast.audioCacheService.putState(fileName,
										CacheState.PAUSED);
								refreshView = true;
							}
						}
					}
				}
			} else {
				// Without the audio service only expiry is checked, and playback states are left
				// untouched.
				final int count = podcast.playlist.size();
				for (int index = 0; (index < count) && !isCancelled(); index++) {
					final AudioItem rawItem = podcast.playlist.getItem(index);
					if (rawItem != null) {
						final String fileName = rawItem.getUri();

						// See if already registered in the cache
						if (podcast.audioCacheService.hasItem(fileName)) {
							// Unpin expired items whose cache file is gone
							final CacheItem cacheItem = podcast.audioCacheService
									.getItem(fileName);
							if (cacheItem.isPinned()) {
								if (!canQueue || !podcast.cachedFileExists(fileName)) {
									podcast.audioCacheService.setPinned(fileName,
											false);
									refreshView = true;
								}
							}
						}
					}
				}
			}
		}
		return new Boolean(refreshView);
	}
	
	/**
	 * Update the list UI if any item state has changed. 
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		final boolean udpateView = result.booleanValue();
		// Update UI
		if (!isCancelled() && udpateView) {
			final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

}
