/*
 * Mirrors audio service broadcasts onto the episode screen: play and pause buttons, seek bar,
 * blinking elapsed time and status line. A state change is applied only when its player type is 2,
 * the playlist's current index equals the track on screen, and the broadcast item is the same
 * track as the playlist's current item. Any other state change resets the controls to not playing.
 * A position change moves the seek bar and is stored in the cache service. A track change makes
 * the screen show the new index.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14648_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast14648_Episode episode;

	public Podcast14648_Episode$AudioServiceReceiver(Podcast14648_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
			String stateString = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
			
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev510348.app502658.extra.CURRENT_ITEM");
			
			boolean isCurrentPlaylistTrack = false;
			if(playerType == 2 && episode.playlist != null && item != null) {
				if(episode.playlist.getCurrentIndex() == episode.currentTrack) {
					if(AudioItem.isSameTrack(item, episode.playlist.getCurrentItem())) {
						isCurrentPlaylistTrack = true;
					}
				}
			}
			
			if(isCurrentPlaylistTrack) {
				// Enum.valueOf throws on a null or unknown name, so a STATE_CHANGED broadcast for
				// this track must carry a PlaybackState constant name.
				PlaybackState playbackState = PlaybackState.valueOf(stateString);
				episode.updatePlayPauseButtons(playbackState == PlaybackState.Playing);
				
				if(playbackState == PlaybackState.Playing) {
					episode.updateProgress();
					episode.stopTimeBlink();
					// While playing, the cache's own state (for example DOWNLOADED) is shown when
					// it has one; PLAYING is used only when the cache reports NONE or is unbound.
					episode.updateStatus(episode.stateOrDefault(episode.getCurrentFileUrl(), CacheState.PLAYING));
				} else if(playbackState == PlaybackState.Paused) {
					episode.startTimeBlink();
					episode.updateStatus(CacheState.PAUSED);
				} else if(playbackState == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.stopTimeBlink();
					CacheState state = episode.stateOrDefault(episode.getCurrentFileUrl(), CacheState.STOPPED);
					
					episode.updateStatus(state);
				} else if(playbackState == PlaybackState.Preparing) {
					episode.stopTimeBlink();
					
					// The buffering text is shown only for a downloadable track that is not
					// pinned; a non-downloadable or pinned track gets no buffering message.
					boolean showBuffering = true;
					if(episode.playlist != null) {
						AudioItem currentItem = episode.playlist.getItem(episode.currentTrack);
						if(currentItem != null) {
							 if(!currentItem.isDownloadable() || (episode.cacheService != null && episode.cacheService.isPinned(currentItem.getUri()))) {
								 showBuffering = false;
							 }
							 
							 if(showBuffering) {
								 episode.showStatus(episode.getString(R.string.buffering));
							 }
						}
					}
				}

				PlaybackState state = PlaybackState.valueOf(stateString);
				if(state == PlaybackState.Playing) {
					episode.updateGoToTrackItem();	
				}
			} else {
				// A broadcast about another playlist or track puts the seek bar back to 0:00,
				// shows the play button and stops the blinking.
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.stopTimeBlink();
			}
		} else if("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
			// isCurrentItem rejects a null or empty name, so a broadcast without the FILE extra is
			// ignored.
			boolean isCurrentTrack = episode.isCurrentItem(fileName);
			
			if(isCurrentTrack) {
				// The position is in milliseconds, the unit of formatMillis and of the seek bar
				// max that showTrack sets from the duration times 1000.
				int seekPosition = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
				
				if(episode.getSeekBar() != null) {
					episode.seekBar.setProgress(seekPosition);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
				}
				
				if(episode.cacheService != null) {
					// The position is also stored through setPosition, the value updateProgress
					// and playWithMode read back as the resume point.
					episode.cacheService.setPosition(fileName, seekPosition);
				}
			}
		} else if("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Now-playing text changes are ignored here
		} else if("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
			int currentTrack = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", -1);
			
			// Nothing happens when the index is already on screen; otherwise showTrack changes
			// currentTrack only if the playlist has an item at that index.
			if(currentTrack != episode.currentTrack) {
				episode.showTrack(currentTrack);
			}
		} else if("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
			// The error status is shown only while the audio service is bound.
			if(episode.audioService != null) {
				episode.updateStatus(CacheState.ERROR);
			}
		}
	}
}
