/*
 * Keeps the episode screen's play/pause buttons, seek bar, time text and status line in step with
 * broadcasts from the audio service. STATE_CHANGED updates the screen only when the broadcast's
 * current item is the track on show; for any other player or track the controls are reset to a
 * stopped look. POSITION_CHANGED moves the seek bar and stores the position for the file in the
 * cache service. TRACK_CHANGED loads the new index into the screen, and ERROR sets the error
 * status while the audio service is bound.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14625_Episode$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Screen this receiver drives; all updates go through its package-private fields and helpers.
     */
    final Podcast14625_Episode episode;

    public Podcast14625_Episode$AudioServiceReceiver(Podcast14625_Episode episode) {
        this.episode = episode;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
            String stateText = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");

            // The extra defaults to 0, so a broadcast without it fails the check below and takes
            // the reset branch.
            int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev510348.app502658.extra.CURRENT_ITEM");
            // Respond only to the media player, and only if the playlist's current track is the
            // one shown here
            if(playerType == 2 && episode.playlist != null && currentItem != null && episode.playlist.getCurrentIndex() == episode.currentTrackIndex && AudioItem.isSameTrack(currentItem, episode.playlist.getCurrentItem())) {

                // A missing or unknown state name makes valueOf throw. Only the four states
                // checked below change the status; any other state only updates the buttons.
                PlaybackState playbackState = PlaybackState.valueOf(stateText);
                episode.updatePlayPauseButtons(playbackState == PlaybackState.Playing);

                if(playbackState == PlaybackState.Playing) {
                    episode.syncPlaybackUi();
                    episode.stopTimeBlink();

                    // resolveStatus prefers the cache's state for the URL. For example, a
                    // downloaded file keeps its DOWNLOADED label while playing. PLAYING is used
                    // only when the cache reports NONE or is not bound.
                    episode.setStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheState.PLAYING));
                } else if(playbackState == PlaybackState.Paused) {
                    // Paused: the elapsed time starts blinking, and the blink stops again on the
                    // next playing, stopped or preparing state.
                    episode.startTimeBlink();
                    episode.setStatus(CacheState.PAUSED);
                } else if(playbackState == PlaybackState.Stopped) {
                    // Stopped: the seek bar goes to 0 and the time to "0:00". setStatus shows an
                    // empty line for STOPPED, so the label only appears if the cache holds another
                    // state.
                    episode.resetProgress();
                    episode.stopTimeBlink();

                    episode.setStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheState.STOPPED));
                } else if(playbackState == PlaybackState.Preparing) {
                    episode.stopTimeBlink();
                    if(episode.playlist != null) {
                        AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
                        // Buffering text is shown only for a remote item that is not pinned in the
                        // cache. With no cache service bound, the item counts as not pinned.
                        if(item != null && item.isRemote() && (episode.audioCacheService == null || !episode.audioCacheService.isPinned(item.getUri()))) {
                            episode.setStatusText(episode.getString(R.string.buffering));
                        }
                    }
                }

                if(playbackState == PlaybackState.Playing) {
                    // Once playback runs, the service's track may differ from the one on screen,
                    // so the "go to current track" item's visibility is checked again.
                    episode.updateGotoTrackMenu();
                }
            } else {
                // Broadcasts about another player or another track leave this screen looking
                // stopped, with no blinking time.
                episode.resetProgress();
                episode.updatePlayPauseButtons(false);

                episode.stopTimeBlink();
            }
        } else if("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
            // isCurrentFile rejects null or empty names and compares with getCurrentUrl.
            if(episode.isCurrentFile(filename)) {
                // Position in milliseconds, as the formatMillis call shows; it defaults to 0 if
                // the extra is missing.
                final int seekPosition = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
                // getSeekBar looks up and stores the seekBar field, so the direct field use on the
                // next line works once it returns non-null.
                if(episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(seekPosition);
                    episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                }
                // Storing the position lets syncPlaybackUi and updateSavedPosition show it again
                // when the service is no longer playing this file.
                if(episode.audioCacheService != null)
                    episode.audioCacheService.setPosition(filename, seekPosition);
            }
        } else if("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        } else if("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
            // The index defaults to -1. loadTrack does nothing when there is no playlist or the
            // playlist has no item at that index.
            int newTrackIndex = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", -1);
            if(newTrackIndex != episode.currentTrackIndex)
                episode.loadTrack(newTrackIndex);
        } else if("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
            // The error label is shown only while the audio service is bound.
            if(episode.audioService != null)
                episode.setStatus(CacheState.ERROR);
        }
    }
}
