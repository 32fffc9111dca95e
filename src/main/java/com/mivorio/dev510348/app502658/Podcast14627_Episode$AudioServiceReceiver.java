/*
 * Listens for the audio service's playback broadcasts and applies them to the episode screen. A
 * state change drives the buttons, seek bar and status only when the service reports player type 2
 * and its current item is the track shown. Any other state change resets the screen to an idle
 * look. Position updates move the seek bar and are also stored in the cache service, so
 * refreshProgress can restore them later. A track change switches the screen to the new index.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14627_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast14627_Episode episode;

	public Podcast14627_Episode$AudioServiceReceiver(
			Podcast14627_Episode activity) {
		super();

		episode = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
			int playerType = intent.getIntExtra(
					"com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem) intent
					.getParcelableExtra("com.mivorio.dev510348.app502658.extra.CURRENT_ITEM");

			// This matches only with player type 2, a bound playlist and a CURRENT_ITEM extra. The
			// playlist's current index must equal the track on screen, and AudioItem.isSameTrack
			// must accept the broadcast item against the playlist's current item.
			boolean isThisAudioService = (playerType == 2
					&& episode.playlist != null 
					&& currentItem != null 
					&& episode.playlist.getCurrentIndex() == episode.trackIndex 
					&& AudioItem.isSameTrack(currentItem, episode.playlist.getCurrentItem()));

			if (isThisAudioService) {
				// STATE must name a PlaybackState constant. Only Playing additionally refreshes
				// the go-to-current-track menu item.
				episode.onPlaybackStateChanged(PlaybackState.valueOf(state));
				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
					episode.updateGoToItem();
				}
			} else {
				// Another track or player is active, so this screen's position is zeroed, the play
				// button is shown and the repeating task started on pause is stopped.
				episode.resetProgress();
				episode.updatePlayPause(false);
				episode.stopRepeatingTask();
			}
		} else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED"
				.equals(action)) {
			String url = intent
					.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
			boolean isThisAudioService = episode.isCurrentTrack(url);
			if (isThisAudioService) {
				int position = intent.getIntExtra(
						"com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);

				// SEEK_POSITION is in milliseconds, the same unit showTrack uses for the seek
				// bar's maximum. The time text changes only when a seek bar exists, but the cache
				// stores the position either way.
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(position);

					episode.setCurrentTime(TimeFormatter.formatMillis(position));
				}

				if (episode.audioCacheService != null) {
					episode.audioCacheService.setPosition(url, position);
				}
			}
		} else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
			// Nothing to update for now-playing text changes.
		} else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
			int trackNo = intent.getIntExtra(
					"com.mivorio.dev510348.app502658.extra.TRACK_INDEX", -1);

			// The index is -1 when the extra is absent. Only an index that differs from the one on
			// screen reloads the track.
			if (trackNo != episode.trackIndex) {
				episode.showTrack(trackNo);
			}
		} else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
			// The ERROR status is set only while the audio service is bound.
			if (episode.audioService != null) {
				episode.setStatus(CacheState.ERROR);
			}
		}
	}
}
