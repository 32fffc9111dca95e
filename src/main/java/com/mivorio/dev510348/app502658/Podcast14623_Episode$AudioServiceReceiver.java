/*
 * Keeps the episode screen's play and pause buttons, seek bar, blinking time and status in step
 * with broadcasts from the audio playback service. A STATE_CHANGED broadcast is applied only when
 * it is for player type 2, the activity's playlist is at the shown track and the broadcast item is
 * that same track. Any other STATE_CHANGED broadcast resets the screen to a stopped look.
 * POSITION_CHANGED moves the seek bar and stores the position in the cache service. TRACK_CHANGED
 * switches the shown track, and the service error action shows the ERROR status.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14623_Episode$AudioServiceReceiver extends BroadcastReceiver
{
  final Podcast14623_Episode episode;

  public Podcast14623_Episode$AudioServiceReceiver(Podcast14623_Episode activity)
  {
    super();
    this.episode = activity;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action))
    {
      String state = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
      // A missing player type reads as 0, which fails the type-2 check below.
      int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
      AudioItem item = (AudioItem)intent.getParcelableExtra("com.mivorio.dev510348.app502658.extra.CURRENT_ITEM");
      // All five conditions must hold. Otherwise the else branch resets progress, shows the play
      // button and stops blinking, so playback of another track never makes this screen look
      // active.
      if ((playerType == 2) && 
          (this.episode.playlist != null) && 
          (item != null) &&
          (this.episode.playlist.getCurrentIndex() == this.episode.currentTrack) &&
          (AudioItem.isSameTrack(item, this.episode.playlist.getCurrentItem())))
      {
        // valueOf throws NullPointerException when the STATE extra is missing and
        // IllegalArgumentException when the name is unknown.
        PlaybackState playbackState = PlaybackState.valueOf(state);

        boolean isPlaying = playbackState == PlaybackState.Playing;
        this.episode.updatePlayPauseButtons(isPlaying);

        if (playbackState == PlaybackState.Playing)
        {
          this.episode.updateSeekBar();
          this.episode.stopTimeBlink();
          // A state known to the cache, such as DOWNLOADED, is shown in preference. If the cache
          // state is NONE or the cache is unbound, PLAYING is shown.
          CacheState cacheState = this.episode.resolveCacheState(this.episode.getCurrentUrl(), CacheState.PLAYING);
          this.episode.showStatus(cacheState);
        }
        else if (playbackState == PlaybackState.Paused)
        {
          // While paused, the current-time text blinks. Every other state calls stopTimeBlink.
          this.episode.startTimeBlink();
          this.episode.showStatus(CacheState.PAUSED);
        }
        else if (playbackState == PlaybackState.Stopped)
        {
          this.episode.resetProgress();
          this.episode.stopTimeBlink();
          CacheState cacheState = this.episode.resolveCacheState(this.episode.getCurrentUrl(), CacheState.STOPPED);
          this.episode.showStatus(cacheState);
        }
        else if (playbackState == PlaybackState.Preparing)
        {
          this.episode.stopTimeBlink();
          if (this.episode.playlist != null)
          {
            AudioItem _item = this.episode.playlist.getItem(this.episode.currentTrack);
            // Buffering is shown only for a remote item that is not pinned in the cache, or while
            // the cache service is unbound.
            if ((_item != null) && (_item.isRemote()))
              if ((this.episode.audioCacheService == null) || (!this.episode.audioCacheService.isPinned(_item.getUri())))
                this.episode.setStatusMessage(this.episode.getString(R.string.buffering));
          }
        }

        // The state is parsed again, and the goto-track menu item is refreshed only while playing.
        playbackState = PlaybackState.valueOf(state);
        if (playbackState == PlaybackState.Playing)
        {
          this.episode.updateGotoTrackItem();
        }
      } else {
        this.episode.resetProgress();
        this.episode.updatePlayPauseButtons(false);
        this.episode.stopTimeBlink();
      }
    }
    else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action))
    {
      String file = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
      // isPlayingFile compares the file with the shown track's URL, so positions for other files
      // are dropped.
      if (this.episode.isPlayingFile(file))
      {
        // The position is in milliseconds, as its formatMillis formatting shows, and defaults to 0
        // when the extra is missing.
        int position = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
        if (this.episode.getSeekBar() != null)
        {
          this.episode.seekBar.setProgress(position);
          this.episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
        }

        // The position is stored even when there is no seek bar, so restoreSavedProgress and
        // updateSeekBar can show it later.
        if (this.episode.audioCacheService != null)
          this.episode.audioCacheService.setPosition(file, position);
      }
    }
    else if (!"com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    {
      if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action))
      {
        // A missing index reads as -1. showTrack does nothing when the playlist has no item at
        // that index.
        int playingTrackIndex = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", -1);
        if (playingTrackIndex != this.episode.currentTrack)
        {
          this.episode.showTrack(playingTrackIndex);
        }
      }
      else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action))
      {
        // The error status is shown only while the audio service is bound.
        if (this.episode.audioService != null)
          this.episode.showStatus(CacheState.ERROR);
      }
    }
  }
}
