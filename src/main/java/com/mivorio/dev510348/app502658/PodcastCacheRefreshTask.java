/*
 * Background pass that reconciles the list screen's cache records with storage and the player,
 * returning whether any record changed. Pins are dropped when storage is unavailable or a track is
 * no longer stored, and queued remote downloads are started when storage is writable. Stale
 * playing or streaming marks are reset to stopped, and the player's current track gets its live
 * state. onPostExecute then refreshes the adapter once, unless the task was cancelled.
 */
package com.mivorio.dev510348.app502658;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PodcastCacheRefreshTask extends AsyncTask {
  final Podcast14592 podcast;

  public PodcastCacheRefreshTask(Podcast14592 podcast) {
    super();
    this.podcast = podcast;
  }

  protected final Object doInBackground(Object[] objs) {
    boolean changed = false;
    if (podcast.playlist != null && podcast.audioCacheService != null) {
      // canWrite comes from the availability check and canStream from the writability check; pins
      // depend on the first, queued downloads on the second.
      final boolean canWrite = StorageChecker.isExternalStorageAvailable();
      final boolean canStream = StorageChecker.isExternalStorageWritable();
      if (podcast.audioService != null) {
        final boolean playingThis = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
        // When the service plays another playlist, the empty item is compared instead, so no row
        // counts as the current track.
        final AudioItem playingItem = playingThis ?
            podcast.audioService.getCurrentItem() :
            AudioItem.empty();
        final int n = podcast.playlist.size();
        // The loop checks for cancellation on every pass and stops early, leaving the remaining
        // rows unchecked.
        for (int i = 0; i < n && !isCancelled(); i++) {
          final AudioItem item = podcast.playlist.getItem(i);
          if (item != null) {
            final String url = item.getUri();
            final boolean playingCurrent = AudioItem.isSameTrack(item, playingItem);
            if (podcast.audioCacheService.hasItem(url)) {
              final CacheItem ci = podcast.audioCacheService.getItem(url);
              // A pinned track is unpinned when storage is unavailable or its file is not cached.
              if (ci.isPinned()) {
                if (!canWrite ||
                    !podcast.isTrackCached(url)) {
                  podcast.audioCacheService.setPinned(url, false);
                  changed = true;
                }
              }
              
              final CacheState state= ci.getState();
              if (canStream && state == CacheState.QUEUED) {
                // Only downloadable items with a non-local source are downloaded; local ones stay
                // queued.
                if (item.isDownloadable() && !item.getSource().isLocal()) {
                  podcast.audioCacheService.startDownload(item.getUri(),
                      false, false);
                }
              } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                // A playing or streaming mark is reset to stopped unless this row is the player's
                // current track on this playlist.
                if (!playingThis || !playingCurrent) {
                  podcast.audioCacheService.putState(url, CacheState.STOPPED);
                  changed = true;
                }
              }
            }
            
            // The current row is then set to streaming, playing or paused from the live service,
            // replacing any reset above; a stopped player writes nothing.
            if (playingThis && playingCurrent) {
              if (podcast.audioService.isPlaying()) {
                if (podcast.audioService.isStreaming()) {
                  podcast.audioCacheService.putState(url,
                      CacheState.STREAMING);
                  changed = true;
                } else {
                  podcast.audioCacheService.putState(url, CacheState.PLAYING);
                  changed = true;
                }
              } else if (podcast.audioService.isPaused()) {
                podcast.audioCacheService.putState(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      } else {
        // Without the player only pins are checked; play states are left as they are.
        final int n = podcast.playlist.size();
        for (int i = 0; i < n && !isCancelled(); i++) {
          final AudioItem item = podcast.playlist.getItem(i);
          if (item != null) {
            final String url = item.getUri();
            if (podcast.audioCacheService.hasItem(url) &&
                podcast.audioCacheService.getItem(url).isPinned()) {
              if (!canWrite ||
                  !podcast.isTrackCached(url)) {
                podcast.audioCacheService.setPinned(url, false);
                changed = true;
              }
            }
          }
        }
      }
    } else {
      if (podcast.playlist != null) {
        final AudioCacheService service = podcast.audioCacheService;
      }
    }

    return new Boolean(changed);
  }

  protected final void onCancelled() {
    // No implementation
  }

  protected final void onPostExecute(Object obj) {
    final Boolean changed = (Boolean) obj;
    // The adapter is notified only when something changed, so an unchanged pass causes no redraw.
    if (!isCancelled() && changed) {
      BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
