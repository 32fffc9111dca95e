/*
 * Applies playback broadcasts from the audio service to the episode screen: play and pause
 * buttons, seek bar, time labels and status line. A state change is applied in full only when it
 * comes from player type 2 and matches the track on screen. The playlist's current index must
 * equal the screen's track index, and the broadcast item must be the same track as the playlist's
 * current item. Any other state change resets progress to zero and shows the play button. Position
 * changes go to both the seek bar and the cache service, and a track change switches the screen to
 * the new index.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14626_Episode$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The screen that every branch reads and updates; it is set once in the constructor.
     */
    final Podcast14626_Episode episode;

    public Podcast14626_Episode$AudioServiceReceiver(Podcast14626_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
            final String stateString = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
            final int player_type = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
            final AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev510348.app502658.extra.CURRENT_ITEM");
            // Example: the screen shows track 3 while the playlist runs track 5, so
            // getCurrentIndex returns 5, not 3, the flag stays false, and the screen shows an
            // idle, reset state.
            boolean validRequest = false;
            if (player_type == 2) {
                if (episode.playlist != null && currentItem != null) {
                    if (episode.playlist.getCurrentIndex() == episode.currentTrackIndex) {
                        AudioItem testItem = episode.playlist.getCurrentItem();
                        if (AudioItem.isSameTrack(currentItem, testItem)) {
                            validRequest = true;
                        }
                    }
                }
            }
            if (validRequest) {
                // The STATE extra must name a PlaybackState constant exactly; valueOf throws
                // IllegalArgumentException for anything else.
                PlaybackState state = PlaybackState.valueOf(stateString);
                episode.updatePlayPauseButtons(state == PlaybackState.Playing);
                if (state == PlaybackState.Playing) {
                    episode.updateSeekBar();
                    episode.startProgressUpdates();
                    // For Playing and Stopped, a stored cache state such as STREAMING wins, and
                    // the given default is used only when the cache reports NONE or no cache
                    // service is bound. Paused always shows PAUSED.
                    episode.setStatus(episode.getStateOrDefault(episode.getCurrentUri(), CacheState.PLAYING));
                } else if (state == PlaybackState.Paused) {
                    episode.stopProgressUpdates();
                    episode.setStatus(CacheState.PAUSED);
                } else if (state == PlaybackState.Stopped) {
                    episode.resetProgress();
                    episode.startProgressUpdates();
                    episode.setStatus(episode.getStateOrDefault(episode.getCurrentUri(), CacheState.STOPPED));
                } else if (state == PlaybackState.Preparing) {
                    // "Buffering" is shown only for downloadable items that are not pinned in the
                    // cache; other items keep their current status text while preparing.
                    episode.startProgressUpdates(); // for blinking text
                    if (episode.playlist != null) {
                        AudioItem currentPlaylistItem = episode.playlist.getItem(episode.currentTrackIndex);
                        if (currentPlaylistItem != null) {
                            if (currentPlaylistItem.isDownloadable()) {
                                boolean isCached = false;
                                if (episode.audioCacheService != null) {
                                    isCached = episode.audioCacheService.isPinned(currentPlaylistItem.getUri());
                                }
                                if (!isCached) {
                                    episode.showStatus(episode.getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }
                // Once playing, the go-to-current-track menu entry is recomputed, because the
                // running index may now differ from the one on screen.
                if (PlaybackState.valueOf(stateString) == PlaybackState.Playing) {
                    episode.updateGoToItem();
                }
            } else {
                // Progress updates still start here so the blinking text keeps running while this
                // screen's track is idle.
                episode.resetProgress();
                episode.updatePlayPauseButtons(false);
                episode.startProgressUpdates(); // for blinking text
            }
        } else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
            String currentFile = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
            // isCurrentFile rejects null and empty names, so positions for other files leave the
            // screen and cache untouched.
            if (episode.isCurrentFile(currentFile)) {
                // The position is in milliseconds, the same unit as the seek bar's max set in
                // showTrack and updateSeekBar.
                int position = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
                }
                if (episode.audioCacheService != null) {
                    // The position is stored even when the seek bar is missing, so
                    // restoreSeekPosition can resume from it later.
                    episode.audioCacheService.setPosition(currentFile, position);
                }
            }

        } else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // nothing to update here
        } else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
            final int trackIndex = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", -1);
            // showTrack runs only when the index differs, so repeated broadcasts for the track
            // already shown do not redraw the screen.
            boolean wasChanged = (trackIndex != episode.currentTrackIndex);
            if (wasChanged) {
                episode.showTrack(trackIndex);
            }
        } else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
            // The error status is shown only while an audio service is bound.
            if (episode.audioService != null) {
                episode.setStatus(CacheState.ERROR);
            }
        }
    }

}
