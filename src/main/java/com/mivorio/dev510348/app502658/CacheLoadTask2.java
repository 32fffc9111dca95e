/*
 * Runs in the background to bring the cache entry of each playlist item in line with storage and
 * playback. Pinned entries whose file is not protected are unpinned. Queued downloadable entries
 * get their download started again. Playing or streaming states left on any other track are reset
 * to stopped, and the service's current track gets its live state. Without a bound playback
 * service, only the unpinning pass runs. doInBackground returns whether any entry changed, and
 * onPostExecute, on the UI thread, then redraws the list.
 */
package com.mivorio.dev510348.app502658;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheLoadTask2 extends AsyncTask {
    public CacheLoadTask2(Podcast14626 _podcast) {
        podcast = _podcast;
    }

    final Podcast14626 podcast;

    @Override
    protected void onPostExecute(Object result) {
        // doInBackground always returns a non-null Boolean, so unboxing it below cannot fail.
        Boolean changesMade = (Boolean) result;

        // A cancelled task skips the redraw even if it already changed some entries.
        if (!isCancelled()) {
            if (changesMade) {
                // notify the adapter that the data has changed for all items in the playlist
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged(); 
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected Object doInBackground(Object[] _params) {
        boolean changesMade = false;

        // Both the playlist and the cache service are needed. Otherwise nothing is changed and
        // false is returned.
        if (podcast.playlist != null && podcast.audioCacheService != null) {
            int count = podcast.playlist.size();
            // Storage is checked once per run rather than per item, so a change during the pass is
            // not seen.
            boolean externalStorageWriteable = StorageChecker.isExternalStorageWritable();
            boolean externalStorageReadable = StorageChecker.isExternalStorageAvailable();
            // Note that the audio service may be null.
            if (podcast.audioService != null) {
                // If the service holds another playlist, currentTrack becomes AudioItem.empty(),
                // and every item is compared against that instead of a live track.
                boolean playingServicePlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                // If the service playlist is playing, use the service state to update the cache, otherwise ignore it
                AudioItem currentTrack = playingServicePlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                for (int i = 0; (i < count) && !isCancelled(); i++) {
                    AudioItem info = podcast.playlist.getItem(i);
                    if (info != null) {
                        String path = info.getUri();
                        boolean isCurrentTrack = AudioItem.isSameTrack(info, currentTrack);
                        if (podcast.audioCacheService.hasItem(path)) {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(path);
                            if (cacheItem.isPinned()) {
                                // the local file is set to be deleted, so remove it
                                boolean isProtectedFile = externalStorageReadable && podcast.isFileProtected(path);
                                // Protection is checked only when external storage is readable.
                                // With it unreadable, every pinned entry is unpinned.
                                if (!isProtectedFile) {
                                    podcast.audioCacheService.setPinned(path, false);
                                    changesMade = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // A queued entry is reset only when storage is writable and the item
                            // is downloadable from a non-local source.
                            if (externalStorageWriteable && state == CacheState.QUEUED) {
                                if (info.isDownloadable() && !info.getSource().isLocal()) {
                                    // changesMade is not set here, so starting a download alone
                                    // does not redraw the list.
                                    podcast.audioCacheService.startDownload(info.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // a playing state on anything but the current track is stale
                                if (!playingServicePlaylist || !isCurrentTrack) {
                                    // For example, if track 2 was left PLAYING and the service now
                                    // plays track 5, track 2's entry becomes STOPPED.
                                    podcast.audioCacheService.putState(path, CacheState.STOPPED);
                                    changesMade = true;
                                }
                            }
                        }
                        // Runs even when hasItem was false above. If the service is neither
                        // playing nor paused, the entry keeps whatever the block above left.
                        if (playingServicePlaylist && isCurrentTrack) {
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCacheService.putState(path, CacheState.STREAMING);
                                    changesMade = true;
                                } else {
                                    podcast.audioCacheService.putState(path, CacheState.PLAYING);
                                    changesMade = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCacheService.putState(path, CacheState.PAUSED);
                                changesMade = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service, no playing state can be checked, so this pass only
                // unpins unprotected entries.
                for (int i = 0; (i < count) && !isCancelled(); i++) {
                    AudioItem info = podcast.playlist.getItem(i);
                    if (info != null) {
                        String path = info.getUri();
                        if (podcast.audioCacheService.hasItem(path)) {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(path);
                            if (cacheItem.isPinned()) {
                                // the local file is set to be deleted, so remove it
                                boolean isProtectedFile = externalStorageReadable && podcast.isFileProtected(path);
                                if (!isProtectedFile) {
                                    podcast.audioCacheService.setPinned(path, false);
                                    changesMade = true;
                                }
                            }
                        }
                    }
                }
            }
        } else if (podcast.playlist != null) {
            AudioCacheService cacheService = podcast.audioCacheService;
        }
        // Boxed for the untyped AsyncTask. It reaches onPostExecute as its Object argument.
        return new Boolean(changesMade);
    }
}
