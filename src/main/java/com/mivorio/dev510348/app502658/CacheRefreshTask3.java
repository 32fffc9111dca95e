/*
 * Brings the cache entries of a Podcast14629 playlist into line with storage and playback on a
 * background thread, then refreshes the list if anything changed. doInBackground walks the
 * playlist items in order. It unpins entries whose file isDownloaded no longer confirms, starts
 * downloads for queued items, and rewrites playing, streaming and paused states to match the audio
 * service. It returns a Boolean flag, and onPostExecute reads that flag to decide whether to call
 * notifyDataSetChanged on the list adapter.
 */
package com.mivorio.dev510348.app502658;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask
{

    public CacheRefreshTask3(Podcast14629 podcast)
    {
        this.podcast = podcast;
    }

    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        boolean storageReadable;
        boolean storageWritable;
        boolean isCurrent;
        boolean inUse;
        int i;
        CacheState state;
        // Without a playlist or a cache service nothing is checked and false is returned, so
        // onPostExecute does not refresh.
        if(podcast.playlist != null && podcast.audioCacheService != null)
        {
            // Storage availability is sampled once before the loop. An unreadable volume makes
            // every pinned entry count as not downloaded, and an unwritable one stops queued
            // downloads from starting.
            storageReadable = StorageChecker.isExternalStorageAvailable();
            storageWritable = StorageChecker.isExternalStorageWritable();
            if(podcast.audioService != null)
            {
                int count;
                boolean ownsPlaylist;
                AudioItem currentItem;
                CacheItem cacheItem;
                boolean fileInUse;
                if(podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
                    ownsPlaylist = true;
                else
                    ownsPlaylist = false;
                // When the service holds a different playlist, items are compared against
                // AudioItem.empty() instead of the service's current item. isCurrent is only acted
                // on together with ownsPlaylist, so such matches never change a state.
                if(ownsPlaylist)
                    currentItem = podcast.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                count = podcast.playlist.size();
                // isCancelled is checked before each item, so cancel() stops the scan between
                // items. Changes already made to the cache stay.
                for(i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = podcast.playlist.getItem(i);
                    if(item != null)
                    {
                        String uri = item.getUri();
                        isCurrent = AudioItem.isSameTrack(item, currentItem);
                        if(podcast.audioCacheService.hasItem(uri))
                        {
                            cacheItem = podcast.audioCacheService.getItem(uri);
                            // A pinned entry is unpinned when storage is unreadable or
                            // isDownloaded reports the file absent, and that counts as a change.
                            if(cacheItem.isPinned())
                            {
                                if(storageReadable)
                                    fileInUse = podcast.isDownloaded(uri);
                                else
                                    fileInUse = false;
                                if(!fileInUse)
                                {
                                    podcast.audioCacheService.setPinned(uri, false);
                                    changed = true;
                                }
                            }
                            state = cacheItem.getState();
                            // Queued entries start downloading only on writable storage, and only
                            // for downloadable items whose source is not local.
                            if(storageWritable && state == CacheState.QUEUED)
                            {
                                if(item.isDownloadable() && !item.getSource().isLocal())
                                    podcast.audioCacheService.startDownload(item.getUri(), false, false);
                            } else
                            if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!ownsPlaylist || !isCurrent))
                            {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // track of this playlist is reset to STOPPED. Queued entries on
                                // writable storage take the branch above and skip this check.
                                podcast.audioCacheService.putState(uri, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track then gets its live state: STREAMING or PLAYING while
                        // playing, PAUSED while paused, and unchanged otherwise. This runs even
                        // for items with no cache entry, and changed is set even when the stored
                        // state was already the same.
                        if(ownsPlaylist && isCurrent)
                            if(podcast.audioService.isPlaying())
                            {
                                if(podcast.audioService.isStreaming())
                                {
                                    podcast.audioCacheService.putState(uri, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    podcast.audioCacheService.putState(uri, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(podcast.audioService.isPaused())
                            {
                                podcast.audioCacheService.putState(uri, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }

            } else
            {
                // Without an audio service only the pin check runs, and playback states are left
                // as stored.
                int count = podcast.playlist.size();
                for(i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = podcast.playlist.getItem(i);
                    if(item != null)
                    {
                        String uri = item.getUri();
                        if(podcast.audioCacheService.hasItem(uri) && podcast.audioCacheService.getItem(uri).isPinned())
                        {
                            if(storageReadable)
                                inUse = podcast.isDownloaded(uri);
                            else
                                inUse = false;
                            if(!inUse)
                            {
                                podcast.audioCacheService.setPinned(uri, false);
                                changed = true;
                            }
                        }
                    }
                }

            }
        }
        // The boxed flag is the task result that onPostExecute unboxes.
        return new Boolean(changed);
    }

    /**
     * Cancellation needs no cleanup here, and the list is simply not refreshed.
     */
    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // This runs on the UI thread, so the adapter is notified there. The cast requires
        // getListAdapter to return a BaseAdapter.
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)podcast.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    private final Podcast14629 podcast;
}
