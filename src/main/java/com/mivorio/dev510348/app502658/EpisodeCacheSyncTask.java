package com.mivorio.dev510348.app502658;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cache service's pinned flags and states in line with the
 * playlist and the player. It returns Boolean true when any entry changed, so the list can be
 * redrawn.
 */
final class EpisodeCacheSyncTask extends AsyncTask {

   // Fields
   final Podcast14630 podcast;

   public EpisodeCacheSyncTask(Podcast14630 podcast) {
      // Initialize
      this.podcast = podcast;
   }

   // Methods
   @Override
   protected final void onCancelled() {
   }
   
   /**
    * Runs off the UI thread. Without a playlist or a cache service there is nothing to reconcile,
    * so it reports no change.
    */
   @Override
   protected final Object doInBackground(Object[] params) {
      // Check state
      if (podcast.playlist == null || podcast.audioCacheService == null) {
         if (podcast.playlist != null) {
            AudioCacheService cache = podcast.audioCacheService;
         }
         // Return
         return new Boolean(false);
      }
      boolean modeChanged = false;
      // Storage state is read once per pass, so every item in this run sees the same answer.
      boolean isMounted = StorageChecker.isExternalStorageAvailable();
      boolean isWritable = StorageChecker.isExternalStorageWritable();
      if (podcast.audioService != null) {
         // Get current
         boolean isOwnPlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
         // When the player holds another playlist, an empty item is compared instead, so no entry
         // here counts as current.
         AudioItem current = isOwnPlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
         // Check each item
         int count = podcast.playlist.size();
         // The cancel check sits in the loop condition, so a cancelled task stops between items.
         for (int i = 0; i < count && !isCancelled(); i++) {
            // Check source
            AudioItem item = podcast.playlist.getItem(i);
            // Empty slots in the playlist are skipped.
            if (item == null) {
               continue;
            }
            // Get name
            String fileName = item.getUri();
            // Check current
            boolean isCurrent = AudioItem.isSameTrack(item, current);
            // Check cache
            if (podcast.audioCacheService.hasItem(fileName)) {
               // Get status
               CacheItem cacheItem = podcast.audioCacheService.getItem(fileName);
               if (cacheItem.isPinned()) {
                  // Check in use
                  boolean fileInUse = false;
                  // With storage unmounted the file is never checked, so it counts as not in use
                  // and its entry gets unpinned.
                  if (isMounted) {
                     fileInUse = podcast.isFileCached(fileName);
                  }
                  if (!fileInUse) {
                     // Unpin
                     podcast.audioCacheService.setPinned(fileName, false);
                     modeChanged = true;
                  }
               }
               // Check state 
               CacheState status = cacheItem.getState();
               // Queued downloads start only when storage is writable and the source is remote. A
               // leftover PLAYING or STREAMING mark on any item other than the player's current
               // one is reset to STOPPED.
               if (isWritable && status == CacheState.QUEUED) {
                  // Check downloadable
                  if (item.isDownloadable() && !item.getSource().isLocal()) {
                     // Start download
                     podcast.audioCacheService.startDownload(item.getUri(), false, false);
                  }
               } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                  // Check current
                  if (!isOwnPlaylist || !isCurrent) {
                     // Update status
                     podcast.audioCacheService.putState(fileName, CacheState.STOPPED);
                     modeChanged = true;
                  }
               }
            }
            // Check current
            if (isOwnPlaylist && isCurrent) {
               // Check for playing
               if (podcast.audioService.isPlaying()) {
                  // Check streaming
                  if (podcast.audioService.isStreaming()) {
                     // Only the player's current item gets a live state. If the player is neither
                     // playing nor paused, its entry is left as it was.
                     podcast.audioCacheService.putState(fileName, CacheState.STREAMING);
                     modeChanged = true;
                  } else {
                     podcast.audioCacheService.putState(fileName, CacheState.PLAYING);
                     modeChanged = true;
                  }
               } else if (podcast.audioService.isPaused()) {
                  // Update paused
                  podcast.audioCacheService.putState(fileName, CacheState.PAUSED);
                  modeChanged = true;
               }
            }
         }
      } else {
         // Check each item
         int count = podcast.playlist.size();
         // With no player bound, only the pinned flags are reconciled; states and downloads are
         // left alone.
         for (int i = 0; i < count && !isCancelled(); i++) {
            // Check source
            AudioItem item = podcast.playlist.getItem(i);
            if (item == null) {
               continue;
            }
            // Get name
            String fileName = item.getUri();
            // Check cache
            if (podcast.audioCacheService.hasItem(fileName)) {
               // Get status
               CacheItem cacheItem = podcast.audioCacheService.getItem(fileName);
               if (cacheItem.isPinned()) {
                  // Check in use
                  boolean fileInUse = false;
                  if (isMounted) {
                     fileInUse = podcast.isFileCached(fileName);
                  }
                  if (!fileInUse) {
                     // Unpin
                     podcast.audioCacheService.setPinned(fileName, false);
                     // Show changes
                     modeChanged = true;
                  }
               }
            }
         }
      }
      // Return
      return new Boolean(modeChanged);
   }

   @Override
   protected final void onPostExecute(Object result) {
      // Check state
      boolean update = ((Boolean)result).booleanValue();
      // A cancelled task skips the redraw even if it changed entries. The adapter may not exist
      // yet.
      if (!isCancelled() && update) {
         BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }
}
