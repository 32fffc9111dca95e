/*
 * Updates the episode screen when the audio cache service broadcasts a change for a file.
 * onReceive matches the action against a fixed set of cache actions. Except for the cache-file
 * load, it acts only when the broadcast's URI equals the URL of the track on screen. It reads and
 * writes the activity's package-level fields directly (progress bar, cache and audio services,
 * playlist, handler, current track), and registerReceiver without a handler delivers onReceive on
 * the main thread. Most branches end with updateDownloadItems, so the options menu follows the new
 * cache state.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast14623_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
  /**
   * The activity whose views and service references every branch reads and updates. It is set
   * once, in the constructor.
   */
  final Podcast14623_Episode episode;

  public Podcast14623_Episode$AudioCacheServiceReceiver(Podcast14623_Episode activity)
  {
    super();
    this.episode = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // A finished load of this cache file can change the state of any item, so the menu is
    // refreshed without a URI check. The file name is the same one onStop asks the cache to save.
    if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action))
    {
      String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
      if ((fileName != null) && (fileName.equals("Podcast14623_cache.dat")))
      {
        this.episode.updateDownloadItems();
      }
    }
    else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
      // Only a non-empty URI equal to the shown track's URL counts, so broadcasts about other
      // tracks are ignored.
      if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentUrl())))
      {
        this.episode.updateDownloadItems();
      }
    }
    else if (("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action)) || ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)))
    {
      String from = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
      if ((from != null) && (from.length() > 0) && (from.equals(this.episode.getCurrentUrl())))
      {
        // The progress bar is looked up once and kept in the activity field. It stays null when
        // the layout has no such view, so each use is guarded.
        if (this.episode.downloadProgress == null)
          this.episode.downloadProgress = ((ProgressBar)this.episode.findViewById(R.id.download_progress));
        if (this.episode.downloadProgress != null)
          this.episode.downloadProgress.setVisibility(View.GONE);
        this.episode.updateDownloadItems();
        // AUTOPLAY reads as false when the extra is absent. When it is true, the shown track
        // starts playing at once through the audio service.
        boolean bool = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
        if (bool)
        {
          Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
          this.episode.showStatus(CacheState.PLAYING);
          // The cache record is updated only when the cache service is bound and a playlist
          // exists. Otherwise only the status text changes.
          if ((this.episode.audioCacheService != null) && (this.episode.playlist != null))
          {
            // -1 means no known position, and it stays -1 while the audio service is unbound. With
            // a position, putItem stores it together with the state. For example, a service at
            // 42000 ms stores 42000 with PLAYING. Without one, putState changes only the state.
            int seekProgress = -1;
            if (this.episode.audioService != null)
              seekProgress = this.episode.audioService.getPosition();
            if (seekProgress != -1)
              this.episode.audioCacheService.putItem(from, seekProgress, CacheState.PLAYING);
            else
              this.episode.audioCacheService.putState(from, CacheState.PLAYING);
          }
          playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", this.episode.currentTrack);
          // Player type 2 is the value AudioServiceReceiver requires before it reacts to state
          // changes, so the screen follows the playback started here.
          playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
          // startAudioService sends the command and binds to the service when it is not yet bound.
          this.episode.startAudioService(playIntent);
        }
        else
        {
          // Without autoplay the file is only marked DOWNLOADED, using the same position-or-state
          // rule as the autoplay branch.
          this.episode.showStatus(CacheState.DOWNLOADED);
          if ((this.episode.audioCacheService != null) && (this.episode.playlist != null))
          {
            int seekProgress = -1;
            if (this.episode.audioService != null)
              seekProgress = this.episode.audioService.getPosition();
            if (seekProgress != -1)
              this.episode.audioCacheService.putItem(from, seekProgress, CacheState.DOWNLOADED);
            else
              this.episode.audioCacheService.putState(from, CacheState.DOWNLOADED);
          }
        }
      }
    }
    else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
      if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentUrl())))
      {
        this.episode.setStatusMessage(context.getString(R.string.status_deleted));
        if (this.episode.handler != null)
          this.episode.handler.postDelayed(new ClearStatusTask14623(this), 4500L);
        Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
      }
    }
    else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
      if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentUrl())))
      {
        this.episode.showStatus(CacheState.CANCELLED);
        this.episode.updateDownloadItems();
      }
    }
    else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
      if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentUrl())))
      {
        String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
        // A non-empty service message is inserted into the formatted error string. A missing or
        // empty one falls back to the generic ERROR label.
        if ((errorMessage != null) && (errorMessage.length() > 0))
          this.episode.setStatusMessage(context.getString(R.string.error_message, new Object[] { errorMessage }));
        else
          this.episode.showStatus(CacheState.ERROR);
        this.episode.updateDownloadItems();
      }
    }
    else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action))
    {
      // STATUS_CHANGE carries the file URI in the FILE extra instead of FROM_URI.
      String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
      if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentUrl())))
      {
        String statusName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATUS");
        if (statusName != null)
        {
          // valueOf throws IllegalArgumentException for a name that is not a CacheState constant.
          // The null check above only covers a missing extra.
          CacheState state = CacheState.valueOf(statusName);
          this.episode.showStatus(state);
          this.episode.updateDownloadItems();
        }
      }
    }
  }
}
