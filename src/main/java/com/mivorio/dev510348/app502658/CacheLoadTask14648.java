/*
 * Reconciles the cache entry of each episode in a podcast's playlist with storage and the bound
 * playback service, off the UI thread. doInBackground walks the playlist once. It unpins entries,
 * restarts queued downloads, and writes PLAYING, STREAMING, PAUSED or STOPPED states, then returns
 * a Boolean that is true if it unpinned an entry or wrote a state. onPostExecute runs on the UI
 * thread and refreshes the podcast's list adapter only for an uncancelled run that changed
 * something. The task reads the podcast's playlist, audioService and audioCacheService fields
 * directly, so they must hold their values when the background work starts.
 */
package com.mivorio.dev510348.app502658;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cached items' states in line with storage and the current playback.
final class CacheLoadTask14648 extends AsyncTask {
   /**
    * The owning screen; its playlist and service fields are read live during the run.
    */
   final Podcast14648 podcast;

   public CacheLoadTask14648(final Podcast14648 podcast) {
      this.podcast = podcast;
   }

   @SuppressWarnings("unused")
   protected final Object doInBackground(Object[] params) {
      // Becomes true on any unpin or state write; starting a download alone leaves it false.
      boolean listChanged = false;

      // Without both a playlist and a cache service, nothing is checked and false is returned.
      if (this.podcast.playlist != null && this.podcast.audioCacheService != null) {
         // Storage is checked once per run, so a change during the loop is only seen on the next
         // run.
         boolean extWrite = StorageChecker.isExternalStorageWritable();
         boolean extRead = StorageChecker.isExternalStorageAvailable();
         boolean activePlaylist;
         AudioItem current;
         // With no playback service bound, only the pin check can run; the else branch handles
         // that case.
         if (this.podcast.audioService != null) {
            activePlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
            // When the player holds another playlist, current is AudioItem.empty(). The state
            // writes below also require activePlaylist, so no row is marked as playing then.
            current = activePlaylist?this.podcast.audioService.getCurrentItem():AudioItem.empty();
            int count = this.podcast.playlist.size();

            // count is read once, and the loop stops early once the task is cancelled.
            for (int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.podcast.playlist.getItem(i);
               if (item != null) {
                  // The item's URI is the key for every cache-service call.
                  String key = item.getUri();
                  boolean same = AudioItem.isSameTrack(item, current);
                  if (this.podcast.audioCacheService.hasItem(key)) {
                     CacheItem cacheItem = this.podcast.audioCacheService.getItem(key);
                     // A pinned entry is unpinned when external storage is not readable or its
                     // file is no longer active.
                     if (cacheItem.isPinned() && (!extRead || !this.podcast.isCachedFileAvailable(key))) {
                        this.podcast.audioCacheService.setPinned(key, false);
                        listChanged = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Queued entries restart their download only while storage is writable and
                     // the file is not yet complete.
                     if (extWrite && state == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.getSource().isLocal()) {
                           this.podcast.audioCacheService.startDownload(item.getUri(), false, false);
                        }
                     } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!activePlaylist || !same)) {
                        this.podcast.audioCacheService.putState(key, CacheState.STOPPED);
                        listChanged = true;
                     }
                  }

                  // The live state is written for the current track whether or not it already had
                  // a cache entry. Streaming takes precedence over plain playing, and a player
                  // that is neither playing nor paused writes nothing.
                  if (activePlaylist && same) {
                     if (this.podcast.audioService.isPlaying()) {
                        if (this.podcast.audioService.isStreaming()) {
                           this.podcast.audioCacheService.putState(key, CacheState.STREAMING);
                           listChanged = true;
                        } else {
                           this.podcast.audioCacheService.putState(key, CacheState.PLAYING);
                           listChanged = true;
                        }
                     } else if (this.podcast.audioService.isPaused()) {
                        this.podcast.audioCacheService.putState(key, CacheState.PAUSED);
                        listChanged = true;
                     }
                  }
               }
            }
         } else {
            // Same pin check as the branch above, with no playback states touched.
            int count = this.podcast.playlist.size();

            for (int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.podcast.playlist.getItem(i);
               if (item != null) {
                  String key = item.getUri();
                  if (this.podcast.audioCacheService.hasItem(key)) {
                     CacheItem cacheItem = this.podcast.audioCacheService.getItem(key);
                     if (cacheItem.isPinned() && (!extRead || !this.podcast.isCachedFileAvailable(key))) {
                        this.podcast.audioCacheService.setPinned(key, false);
                        listChanged = true;
                     }
                  }
               }
            }
         }
      } else if (this.podcast.playlist != null && this.podcast.audioCacheService == null) {
         ;
      }

      // The flag is boxed because this raw AsyncTask passes its result as an Object.
      return new Boolean(listChanged);
   }

   protected final void onCancelled() {
   }

   protected final void onPostExecute(Object listChanged) {
      // The cast relies on doInBackground always returning a Boolean.
      if (!this.isCancelled() && ((Boolean)listChanged).booleanValue()) {
         // The adapter can be null before the list has been set up, so it is checked first.
         BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
