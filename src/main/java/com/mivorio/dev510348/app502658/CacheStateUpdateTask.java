/*
 * Reconciles the podcast's cache records with storage and the player on a background thread.
 * doInBackground walks the playlist items: it unpins entries whose file or storage is unavailable,
 * starts queued downloads, resets stale play states and stamps the current track with the player's
 * state. Each unpin or state write sets a flag, which is returned as a Boolean. onPostExecute runs
 * on the UI thread and calls notifyDataSetChanged on the list adapter when that flag is true.
 */
package com.mivorio.dev510348.app502658;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask {
    final Podcast14628 podcast;

    public CacheStateUpdateTask(Podcast14628 podcast) {
        this.podcast = podcast;
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object... params) {
        boolean changed;
        // Without both a playlist and a cache service there is nothing to reconcile, so the task
        // reports no change.
        if (this.podcast.playlist != null && this.podcast.audioCacheService != null) {
            boolean storageAvailable = StorageChecker.isExternalStorageAvailable();
            boolean storageWritable = StorageChecker.isExternalStorageWritable();
            if (this.podcast.audioService != null) {
                // ownPlaylist says whether the player holds this podcast's list. When it does not,
                // currentItem falls back to AudioItem.empty() instead of the player's item.
                boolean ownPlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
                AudioItem currentItem = ownPlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.podcast.playlist.size();
                changed = false;
                // isCancelled() is checked on every pass so a cancelled task stops early. changed
                // then covers only the items already visited.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = AudioItem.isSameTrack(item, currentItem);
                        if (this.podcast.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = this.podcast.audioCacheService.getItem(url);
                            // A pin is dropped when storage is unavailable or the cached file for
                            // this url is not available. For example, a pinned item with storage
                            // unmounted is unpinned and counts as a change.
                            if (cacheItem.isPinned() && !(storageAvailable && this.podcast.isCachedFileAvailable(url))) {
                                this.podcast.audioCacheService.setPinned(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Queued items start downloading only when storage is writable, the
                            // item is downloadable and it is not a live stream. Starting a
                            // download does not set changed.
                            if (storageWritable && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLiveStream()) {
                                    this.podcast.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!ownPlaylist || !isCurrent)) {
                                this.podcast.audioCacheService.putState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track's record is overwritten from the player: STREAMING or
                        // PLAYING while playing, PAUSED while paused, and untouched otherwise.
                        // This runs even when the url had no cache record.
                        if (ownPlaylist && isCurrent) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCacheService.putState(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.podcast.audioCacheService.putState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCacheService.putState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no player bound, only the pin check runs and play states are left alone.
                int count = this.podcast.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.podcast.audioCacheService.hasItem(url) && this.podcast.audioCacheService.getItem(url).isPinned()
                                && !(storageAvailable && this.podcast.isCachedFileAvailable(url))) {
                            this.podcast.audioCacheService.setPinned(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        // This Boolean becomes the argument of onPostExecute.
        return new Boolean(changed);
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // A cancelled task, or one that changed nothing, skips the refresh. A null adapter is
        // skipped too.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.podcast.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
