/*
 * Reflects the audio service's broadcasts on the episode screen. A STATE_CHANGED broadcast is
 * applied only when it comes from player type 2, the playlist's current index is the shown track,
 * and the broadcast's item is the same track as the playlist's current item. Any other state
 * change resets the seek bar, the buttons and the blinking to a stopped look. Position updates
 * move the seek bar and are saved in the cache service as the resume point, track changes switch
 * the shown track, and errors set the error status while the player is bound.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14592_Episode$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose playback views and service fields this receiver drives; the constructor sets
	 * it once.
	 */
	final Podcast14592_Episode episode;

	public Podcast14592_Episode$AudioServiceReceiver(Podcast14592_Episode episode)
	{
		this.episode=episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action=intent.getAction();
		if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action))
		{
			String state=intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
			int playerType=intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
			AudioItem currentItem=intent.getParcelableExtra("com.mivorio.dev510348.app502658.extra.CURRENT_ITEM");
			// Example: the playlist's current index is 3 and the screen shows track 5, so match is
			// false and the else branch clears the progress, even though the service is playing.
			boolean match=playerType==2&&episode.mPlaylist!=null&&currentItem!=null&&episode.mPlaylist.getCurrentIndex()==episode.mCurrentTrack&&AudioItem.isSameTrack(currentItem, episode.mPlaylist.getCurrentItem());
			if (match)
			{
				// Enum.valueOf throws for a null or unknown name, so a matching broadcast must
				// carry a STATE extra with an exact PlaybackState name.
				PlaybackState playbackState=PlaybackState.valueOf(state);
				episode.updatePlayButtons(playbackState==PlaybackState.Playing);
				if (playbackState==PlaybackState.Playing)
				{
					episode.syncPlayback();
					episode.stopTimeBlink();
					// getStatusOr prefers the state the cache holds for this URI, such as
					// DOWNLOADED or STREAMING, and falls back to PLAYING only when the cache
					// reports NONE or is unbound.
					episode.updateStatus(episode.getStatusOr(episode.getCurrentUri(), CacheState.PLAYING));
				}
				else if (playbackState==PlaybackState.Paused)
				{
					// While paused, the current time blinks until a later Playing, Stopped or
					// Preparing state stops it.
					episode.startTimeBlink();
					episode.updateStatus(CacheState.PAUSED);
				}
				else if (playbackState==PlaybackState.Stopped)
				{
					episode.resetProgress();
					episode.stopTimeBlink();
					episode.updateStatus(episode.getStatusOr(episode.getCurrentUri(), CacheState.STOPPED));
				}
				else if (playbackState==PlaybackState.Preparing)
				{
					episode.stopTimeBlink();
					if (episode.mPlaylist!=null)
					{
						AudioItem item=episode.mPlaylist.getItem(episode.mCurrentTrack);
						// Buffering is shown only for a remote item that the cache has not pinned,
						// or when no cache service is bound.
						if (item!=null&&item.isRemote())
						{
							if (episode.mCacheService==null||!episode.mCacheService.isPinned(item.getUri()))
								episode.showStatus(episode.getString(R.string.buffering));
						}
					}
				}

				// The goto-current menu item is refreshed only once playback has started, because
				// its visibility depends on the service's playlist and index.
				if (PlaybackState.valueOf(state)==PlaybackState.Playing)
				{
					episode.updateGotoItem();
				}
			}
			else
			{
				// A state change that belongs to another track or player leaves this screen
				// looking stopped: progress at 0:00, play button shown, no blinking.
				episode.resetProgress();
				episode.updatePlayButtons(false);
				episode.stopTimeBlink();
			}
		}
		else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action))
		{
			String item=intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
			// isCurrentTrack rejects null and empty names, so a POSITION_CHANGED without FILE
			// changes nothing.
			if (episode.isCurrentTrack(item))
			{
				// The position is in milliseconds, the same unit as the seek bar, whose max
				// showTrack sets to the duration times 1000. The default is 0 when the extra is
				// missing.
				int position=intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar()!=null)
				{
					// getSeekBar assigns mSeekBar when it finds the view, so the field is non-null
					// here.
					episode.mSeekBar.setProgress(position);
					episode.setCurrentTime(TimeFormatter.formatMillis(position));
				}
				if (episode.mCacheService!=null)
				{
					// The saved position is what restoreProgress and syncPlayback read back when
					// the track is shown again while not playing.
					episode.mCacheService.setPosition(item, position);
				}
			}
		}
		else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			// The now-playing text is not shown on this screen.
		}
		else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action))
		{
			int track=intent.getIntExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", -1);
			// The default of -1 means the extra is missing. showTrack changes nothing when the
			// playlist has no item at the given index.
			if (track!=episode.mCurrentTrack)
				episode.showTrack(track);
		}
		else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action))
		{
			// Errors are shown only while the player service is bound.
			if (episode.mService!=null)
				episode.updateStatus(CacheState.ERROR);
		}
	}
}
