/*
 * Reconciles the podcast screen's playlist with the audio cache off the UI thread, then redraws
 * the list on the UI thread. doInBackground reads the podcast's playlist, audioCache and
 * audioService fields as they stand, records any pin or state change in one flag, and returns it
 * boxed; onPostExecute notifies the list adapter only when that flag is true and the task was not
 * cancelled. With no bound audio service, only the pin cleanup runs.
 */
package com.mivorio.dev510348.app502658;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist. It unpins cache entries that can no longer be used and
 * syncs each item's cache state with the player. The list redraws only if something changed.
 */
final class CacheRefreshTask extends AsyncTask {
    final Podcast14593 podcast;
    
    public CacheRefreshTask(Podcast14593 podcast) {
        super();
        this.podcast = podcast;
    }
    
    // Drops cache entries that can no longer be used and syncs each item's state with playback
    @Override
    protected final Object doInBackground(Object... params) {
        // Set by any unpin or state write; writing the same state again still counts.
        boolean hasChanged = false;

        // Without a playlist or a cache service nothing is touched and false is returned, so no
        // redraw follows.
        if (podcast.playlist != null && podcast.audioCache != null) {
        	boolean hasStorage = StorageChecker.isExternalStorageAvailable();
            boolean allowDownloads = StorageChecker.isExternalStorageWritable();

            if (podcast.audioService != null) {
            	boolean isPlaylistPlaying = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
            	// When the service holds another playlist, activeItem is the empty item and the
            	// later checks also require isPlaylistPlaying, so no row is treated as playing.
            	AudioItem activeItem = isPlaylistPlaying ? podcast.audioService.getCurrentItem() : AudioItem.empty();

                final int itemCount = podcast.playlist.size();
                // Cancellation ends the loop early; the partial result is then dropped by
                // onPostExecute.
                for (int idx = 0; idx < itemCount && !isCancelled(); ++idx) {
                    AudioItem item = podcast.playlist.getItem(idx);
                    if (item != null) {
                        final String fileName = item.getUri();
                        final boolean isPlaying = AudioItem.isSameTrack(item, activeItem);

                        // Rows without a cache entry skip cleanup but can still receive a playback
                        // state below.
                        if (podcast.audioCache.hasItem(fileName)) {
                            final CacheItem cacheItem = podcast.audioCache.getItem(fileName);
                            // A cached entry is unpinned when storage is unavailable, or when the
                            // item is not in use.
                            if (cacheItem.isPinned() && (!hasStorage || !podcast.isCachedFileAvailable(fileName))) {
                                podcast.audioCache.setPinned(fileName, false);
                                hasChanged = true;
                            }

                            final CacheState state = cacheItem.getState();

                            // Downloads start only for queued, downloadable items while storage is
                            // writable.
                            if (allowDownloads && state == CacheState.QUEUED) {
                                if (item.isDownloadable()) {
                                    if (cacheItem.getState() != CacheState.ERROR)
                                        podcast.audioCache.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isPlaylistPlaying || !isPlaying)) {
                                podcast.audioCache.putState(fileName, CacheState.STOPPED);
                                hasChanged = true;
                            }
                        }

                        // The current row mirrors the service: streaming gives STREAMING, playing
                        // gives PLAYING, paused gives PAUSED; any other service state leaves the
                        // cache state unchanged.
                        if (isPlaylistPlaying && isPlaying) {
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCache.putState(fileName, CacheState.STREAMING);
                                    hasChanged = true;
                                } else {
                                    podcast.audioCache.putState(fileName, CacheState.PLAYING);
                                    hasChanged = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCache.putState(fileName, CacheState.PAUSED);
                                hasChanged = true;
                            }
                        }
                    }
                }
            } else {
                final int itemCount = podcast.playlist.size();
                for (int idx = 0; idx < itemCount && !isCancelled(); ++idx) {
                    final AudioItem item = podcast.playlist.getItem(idx);
                    if (item != null) {
                        final String fileName = item.getUri();

                        if (podcast.audioCache.hasItem(fileName)) {
                            final CacheItem cacheItem = podcast.audioCache.getItem(fileName);
                            if (cacheItem.isPinned() && (!hasStorage || !podcast.isCachedFileAvailable(fileName))) {
                                podcast.audioCache.setPinned(fileName, false);
                                hasChanged = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (podcast.playlist != null) {
                AudioCacheService cache = podcast.audioCache;
            }
        }

        return new Boolean(hasChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
    	Boolean changed = (Boolean)result;
        // Runs on the UI thread; a task cancelled after its background work finished still skips
        // the redraw.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
