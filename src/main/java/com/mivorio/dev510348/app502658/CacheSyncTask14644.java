/*
 * Runs a background pass that brings the cache service's entries into line with the podcast's
 * playlist. It unpins entries, queues downloads for QUEUED entries when storage is writable,
 * resets stale PLAYING or STREAMING entries to STOPPED, and marks the item the playback service is
 * on as STREAMING, PLAYING or PAUSED. doInBackground returns whether any entry changed, and
 * onPostExecute then refreshes the list adapter on the UI thread.
 */
package com.mivorio.dev510348.app502658;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask14644
  extends AsyncTask<Object, Object, Object>
{
  final Podcast14644 podcast;
  
  public CacheSyncTask14644(Podcast14644 paramPodcast)
  {
    this.podcast = paramPodcast;
  }
  
  // Brings the cache entry states in line with the playlist and the current playback
  @Override
  protected final Object doInBackground(Object... paramVarArgs)
  {
    boolean dataLoaded;
    // Without a playlist or a cache service, nothing is touched and the result is false.
    if ((this.podcast.playlist != null) && (this.podcast.audioCacheService != null))
    {
      // Storage state is read once before the loop, so a mount change during the pass is seen only
      // on a later run.
      boolean cacheMounted = StorageChecker.isExternalStorageAvailable();
      boolean cacheWriteable = StorageChecker.isExternalStorageWritable();
      if (this.podcast.audioService != null)
      {
        // When the playlists differ, the playing item is AudioItem.empty(), and every
        // isPlayingItem check compares against that value.
        boolean sameList = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
        AudioItem cachePlayingItem = sameList ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.podcast.playlist.size();
        dataLoaded = false;
        // isCancelled is checked before each item, so a cancelled pass returns whatever dataLoaded
        // held when it stopped.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem audioItem = this.podcast.playlist.getItem(i);
          if (audioItem != null)
          {
            String itemName = audioItem.getUri();
            boolean isPlayingItem = AudioItem.isSameTrack(audioItem, cachePlayingItem);
            if (this.podcast.audioCacheService.hasItem(itemName))
            {
              CacheItem cacheItem = this.podcast.audioCacheService.getItem(itemName);
              // A cached entry is unpinned unless storage is mounted and the podcast still
              // references the item.
              if ((cacheItem.isPinned()) && (!((cacheMounted) && (Podcast14644.cachedFileExists(this.podcast, itemName)))))
              {
                this.podcast.audioCacheService.setPinned(itemName, false);
                dataLoaded = true;
              }
              CacheState cacheState = cacheItem.getState();
              // Downloads start only for QUEUED items that are downloadable and whose source is
              // not local; starting one does not set dataLoaded.
              if ((cacheWriteable) && (cacheState == CacheState.QUEUED))
              {
                if ((audioItem.isDownloadable()) && (!audioItem.getSource().isLocal())) {
                  this.podcast.audioCacheService.startDownload(audioItem.getUri(), false, false);
                }
              }
              else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && ((!sameList) || (!isPlayingItem)))
              {
                // Reached for PLAYING or STREAMING entries that are not the service's current item
                // in this playlist; writing STOPPED counts as a change.
                this.podcast.audioCacheService.putState(itemName, CacheState.STOPPED);
                dataLoaded = true;
              }
            }
            // This block does not depend on hasItem, so putState runs for the playing item even
            // when the cache had no entry for it.
            if ((sameList) && (isPlayingItem))
            {
              // Streaming is tested before plain playing. A service that is neither playing nor
              // paused writes nothing. While something plays or is paused, each pass rewrites its
              // state and reports a change.
              if (this.podcast.audioService.isPlaying())
              {
                if (this.podcast.audioService.isStreaming())
                {
                  this.podcast.audioCacheService.putState(itemName, CacheState.STREAMING);
                  dataLoaded = true;
                }
                else
                {
                  this.podcast.audioCacheService.putState(itemName, CacheState.PLAYING);
                  dataLoaded = true;
                }
              }
              else if (this.podcast.audioService.isPaused())
              {
                this.podcast.audioCacheService.putState(itemName, CacheState.PAUSED);
                dataLoaded = true;
              }
            }
          }
        }
      }
      else
      {
        // With no playback service bound, only the pin check runs and no cache states are changed.
        int count = this.podcast.playlist.size();
        dataLoaded = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem audioItem = this.podcast.playlist.getItem(i);
          if (audioItem != null)
          {
            String itemName = audioItem.getUri();
            if ((this.podcast.audioCacheService.hasItem(itemName)) && (this.podcast.audioCacheService.getItem(itemName).isPinned())
                && (!((cacheMounted) && (Podcast14644.cachedFileExists(this.podcast, itemName)))))
            {
              this.podcast.audioCacheService.setPinned(itemName, false);
              dataLoaded = true;
            }
          }
        }
      }
    }
    else
    {
      dataLoaded = false;
    }
    // The flag is boxed and returned as Object, matching the task's generic types.
    return new Boolean(dataLoaded);
  }
  
  /**
   * Cancellation needs no UI work here; AsyncTask does not call onPostExecute for a cancelled
   * task.
   */
  @Override
  protected final void onCancelled() {}
  
  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Boolean change = (Boolean)paramObject;
    // The adapter is refreshed only when the pass reported a change; the result is never null
    // because doInBackground always returns a Boolean.
    if ((!isCancelled()) && (change.booleanValue()))
    {
      BaseAdapter listAdapter = (BaseAdapter)this.podcast.getListAdapter();
      if (listAdapter != null) {
        listAdapter.notifyDataSetChanged();
      }
    }
  }
}
