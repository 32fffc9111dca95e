/*
 * Turns audio service broadcasts into updates of the episode screen. STATE_CHANGED applies the new
 * playback state only when the player type is 2, the playlist's current index is the shown track
 * and the broadcast item is the same track. In every other case the bar is reset, the play button
 * shown and the ticker stopped. For the shown track, position changes move the seek bar and save
 * the position in the cache. A track change loads the new index.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14628_Episode$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast14628_Episode episode;
	
	public Podcast14628_Episode$AudioServiceReceiver(Podcast14628_Episode parent)
	{
		super();
		episode = parent;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action))
		{
			String state = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev510348.app502658.extra.CURRENT_ITEM");
			
			boolean currentTrack = false;
			// All three checks must hold. With no playlist, a null item or another player type,
			// currentTrack stays false and the else branch runs.
			if (playerType == 2 && episode.playlist != null)
			{
				if (currentItem != null && episode.playlist.getCurrentIndex() == episode.currentTrackIndex)
				{
					currentTrack = AudioItem.isSameTrack(currentItem, episode.playlist.getCurrentItem());
				}
			}

			if (currentTrack)
			{
				episode.applyPlaybackState(PlaybackState.valueOf(state));

				// Only the Playing state refreshes the goto-current-track menu item.
				if (PlaybackState.valueOf(state) == PlaybackState.Playing)
				{
					episode.updateGotoItem();
				}
			}
			else
			{
    			episode.resetProgress();
				episode.updatePlayPauseButtons(false);
    			episode.stopProgressTicker();
			}
		}
		else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");

			if (episode.isCurrentTrack(fileName))
			{
				// The position in milliseconds is also saved as the cache position, so
				// restoreSeekPosition can return to it.
				int newPosition = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);

				if (episode.getSeekBar() != null)
				{

					episode.seekBar.setProgress(newPosition);
					episode.setCurrentTime(TimeFormatter.formatMillis(newPosition));
				}
				
				if (episode.audioCacheService != null)
				{
					episode.audioCacheService.setPosition(fileName, newPosition);
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
		}
		else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action))
		{
			int newTrack = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", -1);
			// The track is reloaded only when the index differs from the shown one, so a repeated
			// broadcast for the same track leaves the screen as it is.
			if (newTrack != episode.currentTrackIndex)
			{
				episode.loadTrack(newTrack);
			}
		}
		else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action))
		{
			if (episode.audioService != null)
			{
				// The state is shown only while the audio service is bound; this broadcast is not
				// matched against a track URI.
				episode.showState(CacheState.ERROR);
			}
		}
	}
}
