package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioService broadcasts between onStart and onStop.
 */
public class Podcast14593_Episode$AudioServiceReceiver
		extends
			BroadcastReceiver {
	final Podcast14593_Episode	episode;

	public Podcast14593_Episode$AudioServiceReceiver(Podcast14593_Episode activity) {
		episode = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// What class of playback message was sent?
		String intentAction = intent.getAction();
		if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(intentAction)) {
			// Get the new state
			String songStateString = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
			// Only player type 2, the type this activity sends, counts. A missing extra reads as
			// 0, so the broadcast is treated as another player's and the UI is reset to stopped.
			int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE",
												0);
			AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev510348.app502658.extra.CURRENT_ITEM");

			// Is the broadcast about the displayed track?
			if (playerType != 2
					|| episode.playlist == null
					|| audioItem == null
					|| episode.playlist.getCurrentIndex() != episode.currentTrack
					|| !AudioItem.isSameTrack(audioItem, episode.playlist.getCurrentItem())) {
				// Not this activity's state broadcast
				episode.resetSeekBar();

				// Set button to "play"
				Podcast14593_Episode.showPlayButton(episode);

				// Stop the blink timer
				episode.stopTimer();

				return;
			}

			// Update UI components as necessary
			Podcast14593_Episode.applyPlaybackState(episode, PlaybackState.valueOf(songStateString));

			// The STATE extra must be the exact name of a PlaybackState constant, or valueOf
			// throws. The go-to item is refreshed only when playback starts.
			if (PlaybackState.valueOf(songStateString) == PlaybackState.Playing)
				episode.updateGotoMenuItem();
		} else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(intentAction)) {
			// Is it the file that we're displaying?
			String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
			// isCurrentFile rejects null and empty names, so broadcasts without FILE are ignored.
			if (!episode.isCurrentFile(filename))
				return;

			// Get the position from the intent
			int seekBarPos = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);

			// Reposition the seekbar
			if (episode.getSeekBar() != null) {
				// Position in milliseconds. It is also written to the cache so the episode reopens
				// at this point.
				episode.seekBar.setProgress(seekBarPos);

				// Set the text
				episode.setCurrentTime(TimeFormatter.formatMillis(seekBarPos));
			}

			// Update progress position in cache
			if (episode.audioCache != null)
				episode.audioCache.setPosition(filename, seekBarPos);
		} else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
			// Ignored
		} else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(intentAction)) {
			// A missing extra gives -1. loadTrack leaves the screen unchanged when getItem yields
			// no item for that index.
			int trackIndex = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", -1);
			if (trackIndex == episode.currentTrack)
				return;

			// Update selected track
			Podcast14593_Episode.selectTrack(episode, trackIndex);
		} else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(intentAction)) {
			// Update status to error
			if (episode.audioService != null)
				Podcast14593_Episode.showCacheState(episode, CacheState.ERROR);
		}
	}

}
