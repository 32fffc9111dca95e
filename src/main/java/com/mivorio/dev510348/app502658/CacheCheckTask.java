/*
 * Runs off the UI thread to bring the cache service's records for this playlist in line with
 * storage and the player service, then refreshes the list if anything changed. For each playlist
 * item that has a cache record, it clears the pinned flag unless storage is available and the
 * activity reports a cached file. It starts downloads for queued items when storage is writable,
 * and sets PLAYING or STREAMING records to STOPPED unless the item is the player's current track
 * in this playlist. When the player service is bound, the current track's state is then set from
 * the player. The boolean result tells onPostExecute whether to notify the adapter.
 */
package com.mivorio.dev510348.app502658;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCheckTask extends AsyncTask {

    final Podcast14624 podcast;

    public CacheCheckTask(Podcast14624 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Becomes true on every setPinned or putState call; starting a download alone leaves it
        // false.
        boolean updated = false;
        // With no playlist or no cache service nothing is checked and the task returns false.
        if (podcast.playlist != null && podcast.audioCacheService != null) {
            boolean can_store = StorageChecker.isExternalStorageAvailable();
            boolean can_write = StorageChecker.isExternalStorageWritable();

            if (podcast.audioService != null) {
                // When the player holds another playlist, currentTrack is the empty item, and the
                // player-driven state updates further down are skipped by the current_playlist
                // check.
                boolean current_playlist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                AudioItem currentTrack = current_playlist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                int count = podcast.playlist.size();
                for (int i = 0; i < count; ++i) {
                    // Cancellation is checked once per item, so a cancel takes effect before the
                    // next item rather than mid-item.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem playlistTrack = podcast.playlist.getItem(i);
                    if (playlistTrack == null) {
                        continue;
                    }
                    String item_url = playlistTrack.getUri();
                    boolean current_track = AudioItem.isSameTrack(playlistTrack, currentTrack);
                    if (podcast.audioCacheService.hasItem(item_url)) {
                        // Make sure the item has been fully cached if requested
                        CacheItem item = podcast.audioCacheService.getItem(item_url);

                        // Correctly flag any items that have been cached when there is not enough storage space
                        boolean disk_full = false;
                        // The pin is kept only when can_store and hasCachedFile are both true; for
                        // example, with storage unavailable the item is unpinned even if a file
                        // exists.
                        if (item.isPinned()) {
                            if (can_store && podcast.hasCachedFile(item_url)) {
                                disk_full = true;
                            }
                            if (!disk_full) {
                                podcast.audioCacheService.setPinned(item_url, false);
                                updated = true;
                            }
                        }

                        CacheState state = item.getState();
                        // Queued items start downloading only when storage is writable and the
                        // source is downloadable and not a live stream.
                        if (can_write && (state == CacheState.QUEUED)) {
                            if (playlistTrack.isDownloadable() && !playlistTrack.getSource().isLiveStream()) {
                                podcast.audioCacheService.startDownload(playlistTrack.getUri(), false, false);
                            }
                        } else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (!current_playlist || !current_track)) {
                            // Not the track being played.  Reset these states to stopped.
                            podcast.audioCacheService.putState(item_url, CacheState.STOPPED);
                            updated = true;
                        }
                    }
                    // For the player's current track, its state follows the player: playing and
                    // streaming gives STREAMING, playing alone gives PLAYING, and paused gives
                    // PAUSED. This runs even when the cache has no record for the item.
                    if (current_playlist && current_track) {
                        if (podcast.audioService.isPlaying()) {
                            if (podcast.audioService.isStreaming()) {
                                podcast.audioCacheService.putState(item_url, CacheState.STREAMING);
                                updated = true;
                            } else {
                                podcast.audioCacheService.putState(item_url, CacheState.PLAYING);
                                updated = true;
                            }
                        } else if (podcast.audioService.isPaused()) {
                            podcast.audioCacheService.putState(item_url, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
            } else {
                // Flag any items that have been fully cached if there's not enough space
                int count = podcast.playlist.size();
                // Without the player service only the pin check runs, so no states are reset or
                // set.
                for (int i = 0; i < count; ++i) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String item_url = item.getUri();
                    if (podcast.audioCacheService.hasItem(item_url)) {
                        // Make sure the item has been fully cached if requested
                        CacheItem citem = podcast.audioCacheService.getItem(item_url);
                        if (citem.isPinned()) {
                            boolean disk_full = false;
                            if (can_store && podcast.hasCachedFile(item_url)) {
                                disk_full = true;
                            }
                            if (!disk_full) {
                                podcast.audioCacheService.setPinned(item_url, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (podcast.playlist != null && podcast.audioCacheService == null) {
                // Cache service is not bound.
                int a = 0;
            }
        }

        // Boxed to Boolean, so onPostExecute always receives a non-null value.
        return updated;
    }

    @Override
    protected void onCancelled() {

    }

    @Override
    protected void onPostExecute(Object updated_object) {
        Boolean should_update = (Boolean) updated_object;
        // A cancelled task never refreshes the list, even if it changed records before stopping.
        if (!isCancelled() && should_update) {
            // Skipped when the activity has no list adapter yet.
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
