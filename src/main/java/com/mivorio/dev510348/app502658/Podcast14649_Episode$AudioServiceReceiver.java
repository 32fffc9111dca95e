/*
 * Receives playback broadcasts from the audio service and keeps the episode screen's play and
 * pause buttons, seek bar, time text, status line and shown track in step with it. STATE_CHANGED
 * is applied only while the service plays this activity's playlist at the shown track with player
 * type 2; in every other case the controls are reset. POSITION_CHANGED moves the bar and stores
 * the position in the cache, and TRACK_CHANGED switches the shown track. ERROR sets the error
 * status only while the service is bound.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

public class Podcast14649_Episode$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose package-private state is read and updated on each broadcast.
	 */
	final Podcast14649_Episode activity;

    public Podcast14649_Episode$AudioServiceReceiver(final Podcast14649_Episode activity) {
        super();
        this.activity = activity;
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
			// PLAYER_TYPE defaults to 0 when absent, which fails the check for 2 below and sends
			// the broadcast to the reset branch.
			int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev510348.app502658.extra.CURRENT_ITEM");
			// Only react to on-demand playback of the episode shown here
			if (playerType == 2 && activity.playlist != null && currentItem != null
					&& activity.playlist.getCurrentIndex() == activity.trackIndex 
	        		&& AudioItem.isSameTrack(currentItem, activity.playlist.getCurrentItem())) 
			{
				// STATE must name a PlaybackState constant; valueOf throws on other text and on a
				// missing extra.
				PlaybackState playState = PlaybackState.valueOf(state);
				activity.setPlayButtonsVisible(playState == PlaybackState.Playing);
				if (playState == PlaybackState.Playing) {
				    	activity.updateSeekBarFromService();
				    	activity.stopPositionUpdates();
				    	
				    	// The cache's state wins over PLAYING when it knows one, for example
				    	// DOWNLOADED for a pinned file.
				    	activity.setStatusState(activity.resolvePlaybackState(activity.getCurrentFileUri(), CacheState.PLAYING));
				} else if (playState == PlaybackState.Paused) {
				    	// While paused, the blinking time display runs instead of bar updates.
				    	activity.startPositionUpdates();		
				    	activity.setStatusState(CacheState.PAUSED);
				} else if (playState == PlaybackState.Stopped) {
			    		activity.resetSeekBar();
			    		activity.stopPositionUpdates();
			    		activity.setStatusState(activity.resolvePlaybackState(activity.getCurrentFileUri(), CacheState.STOPPED));
		    	} else if (playState == PlaybackState.Preparing) {
		    		activity.stopPositionUpdates();
		    		if (activity.playlist != null) {
		    			AudioItem playlistItem = activity.playlist.getItem(activity.trackIndex);
		    			if (playlistItem != null) {
		    				boolean isDownloadable = playlistItem.isDownloadable(); 
		    				// Buffering is shown only for items that must stream, meaning items
		    				// that are downloadable and not pinned in the cache.
		    				boolean isCached = (activity.audioCache == null) ? false : activity.audioCache.isPinned(playlistItem.getUri());
		    				if (isDownloadable && !isCached) {
		    					activity.setStatusText(activity.getString(R.string.buffering));
		    				}
		    			}
		    		}
		    	}
				// The goto-current-track item is refreshed only when playback has actually begun.
				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
		    		activity.updateGotoTrackItem();
		    	}
	    	} else {
	    		// A broadcast about another track, playlist or player type, or a missing
	    		// CURRENT_ITEM, leaves this screen with a zeroed bar and the play button shown.
	    		activity.resetSeekBar();
	        	activity.setPlayButtonsVisible(false);
	    		activity.stopPositionUpdates();
	    	}
		} else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
			// isCurrentFile returns false for a null or empty FILE, so such broadcasts are
			// dropped.
			if (activity.isCurrentFile(file)) {
				// The position is in milliseconds, formatted by formatMillis; a missing extra
				// means 0.
				int seekPos = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
				SeekBar seekBar = activity.getSeekBar();
		    	if (seekBar != null) {
		    		seekBar.setProgress(seekPos);
		    		activity.setCurrentTimeText(TimeFormatter.formatMillis(seekPos));
		    	}
		    	if (activity.audioCache != null) {
		    		// The cache keeps the position so that updateProgressFor and
		    		// updateSeekBarFromService can restore it later.
		    		activity.audioCache.setPosition(file, seekPos);
		    	}	
			}
		} else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			
		} else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
			int newTrackIndex = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", -1);
        	// A missing extra yields -1; loadTrack is called whenever the index differs from the
        	// shown one.
        	if (newTrackIndex != activity.trackIndex) {
        		activity.loadTrack(newTrackIndex);
        	}
		} else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
			// Errors are shown only while the audio service is bound.
			if (activity.audioService != null) {
				activity.setStatusState(CacheState.ERROR);
			} 
		}
	}
    
}
