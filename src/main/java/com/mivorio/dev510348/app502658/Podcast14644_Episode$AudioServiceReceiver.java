/*
 * Reacts to audio-service broadcasts for one episode screen: playback state changes, seek
 * positions, track changes and errors. A state change is applied only when it comes from player
 * type 2, the playlist's current index equals the shown track, and the broadcast item is the same
 * track as the playlist's current item. Any other state change resets the screen's progress and
 * shows the play button. Position changes move the seek bar and are stored in the cache service,
 * so the screen can show them later when the track is not loaded in the player.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14644_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast14644_Episode episode;

	public Podcast14644_Episode$AudioServiceReceiver(Podcast14644_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
			String stateString = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
			// Defaults to 0 when absent, which never passes the check for type 2 below.
			int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
			
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev510348.app502658.extra.CURRENT_ITEM");
			
			boolean isCurrentPlaylistTrack = false;
			if(playerType == 2 && episode.playlist != null && item != null) {
				if(episode.playlist.getCurrentIndex() == episode.trackIndex) {
					if(AudioItem.isSameTrack(item, episode.playlist.getCurrentItem())) {
						isCurrentPlaylistTrack = true;
					}
				}
			}
			
			if(isCurrentPlaylistTrack) {
				// Same branch structure as the end of showTrack, which applies the player's
				// current state when a track is shown; the two must be kept in step.
				PlaybackState playbackState = PlaybackState.valueOf(stateString);
				episode.updatePlayPauseButtons(playbackState == PlaybackState.Playing);
				
				if(playbackState == PlaybackState.Playing) {
					episode.updatePlaybackUi();
					// Playing stops the blink task and forces the time label visible, and Paused
					// starts it, so the current time blinks only while paused.
					episode.stopProgressTimer();
					// A cache state other than NONE wins, so a stored label such as STREAMING
					// stays; PLAYING is only used when the cache has no state for the item.
					episode.updateStatus(episode.stateOrDefault(episode.getCurrentItemUri(), CacheState.PLAYING));
				} else if(playbackState == PlaybackState.Paused) {
					episode.startProgressTimer();
					episode.updateStatus(CacheState.PAUSED);
				} else if(playbackState == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.stopProgressTimer();
					CacheState state = episode.stateOrDefault(episode.getCurrentItemUri(), CacheState.STOPPED);
					
					episode.updateStatus(state);
				} else if(playbackState == PlaybackState.Preparing) {
					episode.stopProgressTimer();
					
					// Buffering text appears only for a downloadable item that is not pinned in
					// the cache; for other items, or with no playlist or item, the status is left
					// as it is.
					boolean showBuffering = true;
					if(episode.playlist != null) {
						AudioItem currentItem = episode.playlist.getItem(episode.trackIndex);
						if(currentItem != null) {
							 if(!currentItem.isDownloadable() || (episode.audioCacheService != null && episode.audioCacheService.isPinned(currentItem.getUri()))) {
								 showBuffering = false;
							 }
							 
							 if(showBuffering) {
								 episode.showStatus(episode.getString(R.string.buffering));
							 }
						}
					}
				}

				// The state string is parsed a second time here, and only Playing refreshes the
				// go-to-current-track menu item.
				PlaybackState state = PlaybackState.valueOf(stateString);
				if(state == PlaybackState.Playing) {
					episode.updateGoToTrackItem();	
				}
			} else {
				// The broadcast belongs to another track, playlist or player type, so this screen
				// shows a stopped, reset view.
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.stopProgressTimer();
			}
		} else if("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
			// isCurrentItem rejects null and empty names, so a broadcast without FILE is ignored.
			boolean isCurrentTrack = episode.isCurrentItem(fileName);
			
			if(isCurrentTrack) {
				int seekPosition = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
				
				// getSeekBar looks the view up lazily; without a seek bar the time label is not
				// updated either, although the position is still stored below.
				if(episode.getSeekBar() != null) {
					episode.seekBar.setProgress(seekPosition);
					episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				}
				
				if(episode.audioCacheService != null) {
					// The position is also stored through setPosition, the value updatePlaybackUi
					// and playWithMode read back as the resume point.
					episode.audioCacheService.setPosition(fileName, seekPosition);
				}
			}
		} else if("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Now-playing text changes are ignored here
		} else if("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", -1);
			
			// A missing extra gives -1, and showTrack returns early for any index the playlist has
			// no item for.
			if(trackIndex != episode.trackIndex) {
				episode.showTrack(trackIndex);
			}
		} else if("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
			// The error label is shown only while the audio service is bound.
			if(episode.audioService != null) {
				episode.updateStatus(CacheState.ERROR);
			}
		}
	}
}
