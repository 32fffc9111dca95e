/*
 * Keeps the episode screen in step with the audio service's broadcasts. A playback state change is
 * applied only if it comes from player type 2 and the playlist's current item is the track shown;
 * in any other case the screen is put back to a stopped look. Position broadcasts move the seek
 * bar and time text and store the position in the cache service. A track change switches the shown
 * track, and an error sets the error status.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14650_Episode$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose fields and helper methods each broadcast updates.
	 */
	final Podcast14650_Episode episode;

	public Podcast14650_Episode$AudioServiceReceiver(Podcast14650_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
        String action = intent.getAction();
        if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action))
        {
            String state = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
            // A missing player type reads as 0, fails the check below, and takes the reset branch.
            int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
            AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev510348.app502658.extra.CURRENT_ITEM");
            
            // All four tests must hold: the type-2 player that this screen starts, a loaded
            // playlist, an item in the broadcast, and the playlist's current item being both the
            // shown index and the same track.
            if (playerType == 2 && episode.playlist != null && item != null &&
                    episode.playlist.getCurrentIndex() == episode.currentTrackIndex && AudioItem.isSameTrack(item, episode.playlist.getCurrentItem()))
            {
            	// valueOf throws if the STATE extra is null or not a PlaybackState constant name.
            	PlaybackState playbackState = PlaybackState.valueOf(state);
            	episode.updatePlayButtons(playbackState == PlaybackState.Playing);
            	if (playbackState == PlaybackState.Playing)
            	{
                	episode.refreshPlaybackUi();
                	episode.stopBlinking();
                	// The cache's recorded state wins when it has one; for example STREAMING stays
                	// STREAMING, while a NONE entry or an unbound cache shows PLAYING.
                	episode.setStatus(episode.getStateOr(episode.getCurrentFileUrl(), CacheState.PLAYING));
                }
                else if (playbackState == PlaybackState.Paused)
                {
                    // A paused track makes the time text blink, and only the Playing, Stopped and
                    // Preparing branches stop it.
                    episode.startBlinking();
                    episode.setStatus(CacheState.PAUSED);
                }
                else if (playbackState == PlaybackState.Stopped)
                {
                    episode.resetProgress();
                	episode.stopBlinking();
                	episode.setStatus(episode.getStateOr(episode.getCurrentFileUrl(), CacheState.STOPPED));
                }
                else if (playbackState == PlaybackState.Preparing)
                {
                    episode.stopBlinking();
                    if (episode.playlist != null)
                    {
                    	AudioItem item2 = episode.playlist.getItem(episode.currentTrackIndex);
                    	if (item2 != null && item2.isRemote())
                    	{
                    		// Buffering is shown only for a remote track that is not pinned in the
                    		// cache, or when the cache service is not bound; a pinned file plays
                    		// locally with no buffering text.
                    		if (episode.cacheService == null || !episode.cacheService.isPinned(item2.getUri()))
                    		{
                    			episode.setStatusText(episode.getString(R.string.buffering));
                    		}
                    	}
                    }
                }

            	// The go-to-current-track item is refreshed only on Playing, after the status has
            	// been set above.
            	PlaybackState playbackStatus = PlaybackState.valueOf(state);
                if (playbackStatus == PlaybackState.Playing)
                {
                	episode.updateGotoItem();
                }
            }
            else
            {
                // A broadcast for another player or track zeroes the seek bar, shows the play
                // button and stops blinking.
                episode.resetProgress();
            	episode.updatePlayButtons(false);
            	episode.stopBlinking();
            }
        }
        else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action))
        {
        	String file = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
        	// isCurrentFile is false for a null or empty file, so position updates for other
        	// tracks are dropped.
        	if (episode.isCurrentFile(file))
        	{
	            // The position is in milliseconds, as formatMillis reads it, and defaults to 0
	            // when the extra is missing.
	            int position = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
	            if (episode.getSeekBar() != null)
	            {
	            	episode.seekBar.setProgress(position);
	            	episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
	            }
	            if (episode.cacheService != null)
	            {
	            	// Storing the position lets restoreProgress and refreshPlaybackUi put the bar
	            	// back later.
	            	episode.cacheService.setPosition(file, position);
	            }
        	}
        }
        else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            // Do nothing
        }
        else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action))
        {
            int trackIndex = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", -1);
            // A missing index reads as -1; showTrack runs only when the index differs from the one
            // shown.
            if (trackIndex != episode.currentTrackIndex)
            {
                episode.showTrack(trackIndex);
            }
        }
        else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action))
        {
            // The error status is set only while the audio service is bound to this activity.
            if (episode.audioService != null)
            {
            	episode.setStatus(CacheState.ERROR);
            }
        }
	}
}
