/*
 * Updates the episode screen from audio playback service broadcasts: state changes, seek position,
 * track switches and errors. A state change is applied only when it comes from player type 2 and
 * its current item is the track this screen shows at the playlist's current index. Any other state
 * change resets the seek bar, the play/pause buttons and the elapsed timer. Position updates move
 * the seek bar, update the time text and store the position in the cache. Track changes reload the
 * screen through the episode's static helpers.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14624_Episode$AudioServiceReceiver extends BroadcastReceiver
{
   /**
    * The activity updated by this receiver. It is registered in onStart and unregistered in
    * onStop.
    */
   final Podcast14624_Episode episode;

   public Podcast14624_Episode$AudioServiceReceiver(Podcast14624_Episode episode)
   {
      this.episode = episode;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      if("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action))
      {
         String state = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
         // A missing PLAYER_TYPE reads as 0, which fails the type check below and falls into the
         // reset branch.
         int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
         AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev510348.app502658.extra.CURRENT_ITEM");
         // All checks must hold: player type 2, a playlist, a current item in the broadcast, the
         // playlist's current index equal to the shown index, and the same track. Example: the
         // service plays index 3 while the screen shows index 5, so 3 != 5 and the screen resets
         // to 0:00 with the play button showing.
         if(playerType == 2 && episode.playlist != null && currentItem != null
               && episode.playlist.getCurrentIndex() == episode.currentTrackIndex && AudioItem.isSameTrack(currentItem, episode.playlist.getCurrentItem()))
         {
            // PlaybackState.valueOf throws on a null or unknown state name, so the service must
            // send one of the enum's names.
            PlaybackState playbackState = PlaybackState.valueOf(state);
            Podcast14624_Episode.applyPlaybackState(episode, playbackState);
            if(playbackState == PlaybackState.Playing)
            {
               // Once playback starts, the goto-current-track menu item may need to change its
               // visibility.
               episode.updateGotoMenuItem();
            }
         }
         else
         {
            episode.resetProgress();
            Podcast14624_Episode.resetPlayPauseButtons(episode);
            episode.stopElapsedTimer();
         }
      }
      else if("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action))
      {
         String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
         // isCurrentTrack returns false for a null or empty name, so untagged position updates are
         // dropped.
         if(episode.isCurrentTrack(fileName))
         {
            // The position is in milliseconds, matching the seek bar's scale and formatMillis. It
            // defaults to 0 when absent.
            int seekPosition = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
            
            if(episode.getSeekBar() != null)
            {
               // getSeekBar has filled the seekBar field when it returns non-null, so the field
               // can be used directly here.
               episode.seekBar.setProgress(seekPosition);
               episode.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
            }
            if(episode.audioCache != null)
            {
               // The position is also stored as the cache position so it can be restored as the
               // resume point.
               episode.audioCache.setPosition(fileName, seekPosition);
            }
         }
      }
      else if("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
      }
      else if("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action))
      {
         // A missing extra gives -1. showTrack calls loadTrack, which returns without changes when
         // the playlist has no item at that index.
         int trackIndex = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", -1);
         // The shown index is skipped so that the current track is not reloaded and its views are
         // not redrawn.
         if(trackIndex != episode.currentTrackIndex)
         {
            Podcast14624_Episode.showTrack(episode, trackIndex);
         }
      }
      else if("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action))
      {
         // The error status is shown only while the audio service is bound. Otherwise the
         // broadcast is ignored.
         if(episode.audioService != null)
         {
            Podcast14624_Episode.updateStatus(episode, CacheState.ERROR);
         }
      }
   }
}
