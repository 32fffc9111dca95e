/*
 * Reads the screen's playlist, cache service and player fields off the main thread and writes pin
 * and state changes back through the cache service; doInBackground returns whether anything
 * changed, and onPostExecute, on the UI thread, redraws the list only then.
 */
package com.mivorio.dev510348.app502658;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over Podcast14625's playlist once its cache file is loaded, as CacheCheckTask
 * does for Podcast14624: a kept item whose file is gone is no longer kept, a queued download is
 * queued again, and the play states follow the player. The list is redrawn when anything changed.
 */
final class CacheLoadTask14625 extends AsyncTask {
    final Podcast14625 podcast;

    CacheLoadTask14625(Podcast14625 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        boolean updated = false;
        AudioCacheService cache = podcast.audioCacheService;
        if (podcast.playlist == null || cache == null) {
            return updated;
        }
        // Storage is checked once, so every track in the pass is judged against the same snapshot.
        boolean canStore = StorageChecker.isExternalStorageAvailable();
        boolean canWrite = StorageChecker.isExternalStorageWritable();
        AudioService player = podcast.audioService;
        // A track is current only while the player holds this playlist.
        boolean currentPlaylist = player != null && podcast.playlist.isSamePlaylist(player.getPlaylist());
        AudioItem currentItem = currentPlaylist ? player.getCurrentItem() : AudioItem.empty();
        for (int i = 0; i < podcast.playlist.size() && !isCancelled(); i++) {
            AudioItem track = podcast.playlist.getItem(i);
            if (track == null) {
                continue;
            }
            String uri = track.getUri();
            boolean currentTrack = AudioItem.isSameTrack(track, currentItem);
            if (cache.hasItem(uri)) {
                CacheItem item = cache.getItem(uri);
                // Unpinned when storage is not available or podcast.isDownloaded reports no file
                // for the URI, so with storage gone each pinned entry in the list is unpinned.
                if (item.isPinned() && !(canStore && podcast.isDownloaded(uri))) {
                    cache.setPinned(uri, false);
                    updated = true;
                }
                // Without a player, queued downloads are not restarted and leftover play states
                // stay as they are.
                if (player != null) {
                    CacheState state = item.getState();
                    // startDownload does not set updated, so restarting a queued download alone
                    // does not redraw the list.
                    if (canWrite && state == CacheState.QUEUED) {
                        if (track.isDownloadable()) {
                            cache.startDownload(uri, false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !currentTrack) {
                        cache.putState(uri, CacheState.STOPPED);
                        updated = true;
                    }
                }
            }
            // Runs whether or not the cache has an entry for the URI; for example, a paused
            // current track gets PAUSED, and a player neither playing nor paused leaves the state
            // as it is.
            if (currentPlaylist && currentTrack) {
                if (player.isPlaying()) {
                    cache.putState(uri, player.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    updated = true;
                } else if (player.isPaused()) {
                    cache.putState(uri, CacheState.PAUSED);
                    updated = true;
                }
            }
        }
        return updated;
    }

    @Override
    protected void onPostExecute(Object updated) {
        // A cancelled task skips the redraw even if some entries were already changed.
        if (!isCancelled() && (Boolean) updated) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
