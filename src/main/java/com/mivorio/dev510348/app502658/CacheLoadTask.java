package com.mivorio.dev510348.app502658;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.io.File;

/**
 * Brings the loaded cache in line with the device and the player, off the main thread: a
 * downloaded copy whose file is gone is dropped, a track marked playing or streaming that the
 * service no longer plays is marked stopped, and the track the service plays from this list gets
 * its live state. The rows are redrawn when anything changed.
 */
final class CacheLoadTask extends AsyncTask {
  final Podcast14591 podcast;

  CacheLoadTask(Podcast14591 podcast) {
    this.podcast = podcast;
  }

  protected final Object doInBackground(Object[] objs) {
    boolean changed = false;
    final Playlist playlist = podcast.playlist;
    final AudioCacheService cache = podcast.audioCacheService;
    final AudioService service = podcast.audioService;
    if (playlist != null && cache != null) {
      final boolean playingThis = service != null && playlist.isSamePlaylist(service.getPlaylist());
      final AudioItem playingItem = playingThis ? service.getCurrentItem() : AudioItem.empty();
      for (int i = 0; i < playlist.size() && !isCancelled(); i++) {
        final String url = playlist.getUri(i);
        final boolean playingCurrent = AudioItem.isSameTrack(playlist.getItem(i), playingItem);
        if (cache.isPinned(url) && !new File(cache.getDownloadPath(url)).exists()) {
          cache.setPinned(url, false);
          changed = true;
        }
        final CacheState state = cache.getItemState(url);
        if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !playingCurrent) {
          cache.putState(url, CacheState.STOPPED);
          changed = true;
        } else if (playingCurrent && service.isPlaying()) {
          cache.putState(url, service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
          changed = true;
        } else if (playingCurrent && service.isPaused()) {
          cache.putState(url, CacheState.PAUSED);
          changed = true;
        }
      }
    }
    return Boolean.valueOf(changed);
  }

  protected final void onPostExecute(Object obj) {
    if (!isCancelled() && ((Boolean) obj).booleanValue()) {
      BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
