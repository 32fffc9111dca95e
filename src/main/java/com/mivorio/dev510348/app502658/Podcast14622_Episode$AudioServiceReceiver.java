/*
 * Turns audio-service broadcasts into updates on the episode screen. A STATE_CHANGED broadcast is
 * applied only when it comes from player type 2, the playlist's current index equals the displayed
 * track, and the reported item is the same track. In that case the play/pause buttons, seek bar,
 * blink task and status follow the new PlaybackState; in every other case the screen is reset to
 * zero progress with the play button shown. Position, track-change and error broadcasts update the
 * seek bar and the saved position, reload the track, or show an error.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14622_Episode$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Activity that all branches update; it is set once in the constructor.
	 */
	final Podcast14622_Episode episode;
	
	public Podcast14622_Episode$AudioServiceReceiver(Podcast14622_Episode episode)
	{
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action))
		{
			String state = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
			// PLAYER_TYPE defaults to 0, so a broadcast lacking it never counts as this screen's
			// player.
			int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev510348.app502658.extra.CURRENT_ITEM");
			
			boolean playerActive = false;
			
			// Make sure this is from the player type needed by this activity and for the displayed track
			if (playerType == 2 && episode.playlist != null && currentItem != null
					&& (episode.playlist.getCurrentIndex() == episode.currentTrack))
			{				
				if (AudioItem.isSameTrack(currentItem, episode.playlist.getCurrentItem()))
					playerActive = true;
			}
				
			if (playerActive)
			{
				// Reached only when playerActive is true; Enum.valueOf throws if STATE is null or
				// not a PlaybackState name.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				
				episode.setPlayPauseVisible(playbackState == PlaybackState.Playing);
				
				if (playbackState == PlaybackState.Playing)
				{
					// For Playing, the seek bar is refilled from the service and the time label
					// made visible. The status prefers the cache's recorded state: if the cache
					// reports DOWNLOADED the status shows DOWNLOADED, and if it reports NONE the
					// status shows PLAYING.
					episode.setupSeekBar();					
					episode.startTicker();
					episode.showStatus(episode.resolveState(episode.getCurrentUrl(), CacheState.PLAYING));
				}
				else if (playbackState == PlaybackState.Paused)
				{
					episode.stopTicker();
					episode.showStatus(CacheState.PAUSED);						
				}
				else if (playbackState == PlaybackState.Stopped)
				{
					episode.resetProgress();
					episode.startTicker();
					
					episode.showStatus(episode.resolveState(episode.getCurrentUrl(), CacheState.STOPPED));
				}
				else if (playbackState == PlaybackState.Preparing)
				{
					// Preparing shows the buffering text only for remote tracks that are not
					// pinned in the cache, or for any remote track while the cache service is
					// unbound; otherwise the previous status stays.
					episode.startTicker();
					
					if (episode.playlist != null)
					{
						AudioItem currentTrack = episode.playlist.getItem(episode.currentTrack);
				
						if (currentTrack != null && currentTrack.isRemote())
							if (episode.cacheService == null || !episode.cacheService.isPinned(currentTrack.getUri()))
								episode.setStatusText(episode.getString(R.string.buffering));
					}
				}				

				// The state string is parsed a second time; updateGoToTrackItem runs only for
				// Playing.
				PlaybackState state2 = PlaybackState.valueOf(state);
				if (state2 == PlaybackState.Playing)	
					episode.updateGoToTrackItem();
			}
			else
			{			
				// Broadcasts for another player, playlist entry or track leave this screen at zero
				// progress with the play button shown and the time label visible.
				episode.resetProgress();
				episode.setPlayPauseVisible(false);
				episode.startTicker();
			}
		}
		else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");					
			
			// isCurrentTrack rejects null and empty values, so position updates without a FILE
			// extra are dropped before anything changes.
			if (!episode.isCurrentTrack(fromUri))
				return;
			
			int position = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);

			if (episode.getSeekBar() != null)
			{
				// getSeekBar has just filled the seekBar field, which is why the field is used
				// directly here.
				episode.seekBar.setProgress(position);		
				episode.setCurrentTime(TimeFormatter.formatMillis(position));
			}
			
			// Storing the position in the cache service lets restoreSeekPosition and setupSeekBar
			// resume from it later.
			if (episode.cacheService != null)
				episode.cacheService.setPosition(fromUri, position);
		}
		else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{	
			// Ignored on this screen
		}
		else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action))
		{
			int trackIndex = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", -1);
			// The track is reloaded only when the index differs from the displayed track, so
			// repeated broadcasts for the same track do not redraw the screen.
			if (trackIndex != episode.currentTrack)
				episode.loadTrack(trackIndex);
		}
		else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action))
		{
			// ERROR carries no URI check, so while the audio service is bound it marks whichever
			// track is displayed.
			if (episode.audioService != null)
				episode.showStatus(CacheState.ERROR);
		}
	}
}
