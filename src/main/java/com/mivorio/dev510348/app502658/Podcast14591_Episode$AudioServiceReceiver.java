package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver to receive messages from the audio service.
 * The audio service sends broadcasts when the playback state changes, which keeps
 * the audio player's display in sync.
 */
public class Podcast14591_Episode$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The parent
     */
    final Podcast14591_Episode episode;

    /**
     * Creates a new instance
     * @param episode The parent activity
     */
    public Podcast14591_Episode$AudioServiceReceiver(Podcast14591_Episode episode)
    {
        // Save reference
        this.episode = episode;
    }

    /**
     * STATE_CHANGED updates the controls only for player type 2, when the playlist's current index
     * is the shown track and the broadcast item is the playlist's current item. Any other state
     * change resets the display to play at 0:00.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
            AudioItem item = (AudioItem)intent.getParcelableExtra("com.mivorio.dev510348.app502658.extra.CURRENT_ITEM");
            if(playerType == 2 && episode.playlist != null && item != null &&
                    episode.playlist.getCurrentIndex() == episode.trackIndex && AudioItem.isSameTrack(item, episode.playlist.getCurrentItem()) ) {
                // state must be the name of a PlaybackState constant. valueOf throws for null or
                // unknown text.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                episode.setPlayControls(playbackState == PlaybackState.Playing);
                if(playbackState == PlaybackState.Playing) {
                    episode.setupPlayerControls();
                    episode.stopTimeBlink();
                    // Same state mapping as in showTrack. Keep the two in step.
                    episode.setStatus(episode.resolveState(episode.getCurrentFileName(), CacheState.PLAYING));
                } else if(playbackState == PlaybackState.Paused) {
                    episode.startTimeBlink();
                    episode.setStatus(CacheState.PAUSED);
                } else if(playbackState == PlaybackState.Stopped) {
                    episode.resetProgress();
                    episode.stopTimeBlink();
                    episode.setStatus(episode.resolveState(episode.getCurrentFileName(), CacheState.STOPPED));
                } else if(playbackState == PlaybackState.Preparing) {
                    episode.stopTimeBlink();
                    if(episode.playlist != null) {
                        // If we're preparing and we have a playlist, we'll check to see if
                        // the track is cached
                        AudioItem audioItem = episode.playlist.getItem(episode.trackIndex);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && (episode.audioCacheService == null || !episode.audioCacheService.isPinned(audioItem.getUri()))) {
                                // If we can cache the item but we don't have it yet, we want the status
                                // to say that we're just buffering and not actually preparing
                                episode.setStatusMessage(episode.getString(R.string.buffering));
                            }
                        }
                    }
                }
                // Only a change to Playing can change whether "go to current track" should show.
                if(PlaybackState.valueOf(state) == PlaybackState.Playing) {
                    episode.refreshMenuItems();
                }
            }
            else {
                episode.resetProgress();
                episode.setPlayControls(false);
                episode.stopTimeBlink();
            }
        }
        else if("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
            String currentFile = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
            if(episode.isCurrentItem(currentFile)) {

                // The position is in milliseconds, 0 if missing. It is also saved as the item's
                // position so the position can be restored later.
                int pos = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(pos);
                    episode.setCurrentTime(TimeFormatter.formatMillis(pos));
                }

                if(episode.audioCacheService != null) {
                    episode.audioCacheService.setPosition(currentFile, pos);
                }
            }
        }
        else if("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            /* Nothing to do for now playing text changes */
        }
        else if("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
            int newTrack = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", -1);
            // The track is shown again only when the index differs. showTrack ignores an index
            // that has no item.
            if(newTrack != episode.trackIndex) {
                episode.showTrack(newTrack);
            }
        }
        else if("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
            // Errors are shown only while the audio service is bound.
            if(episode.audioService != null) {
                episode.setStatus(CacheState.ERROR);
            }
        }
    }
}
