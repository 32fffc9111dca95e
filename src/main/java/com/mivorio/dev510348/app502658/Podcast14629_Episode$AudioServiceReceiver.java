/*
 * Keeps the episode screen in step with the audio playback service by handling its state,
 * position, track and error broadcasts. A state change drives the play/pause buttons, blink timer
 * and status only when it is for player type 2 and the playlist's current index and item both
 * match the track on screen; otherwise progress and buttons are reset. Position updates move the
 * seek bar and also store the position in the cache service. All work goes through the episode
 * passed to the constructor; the receiver keeps no state of its own.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14629_Episode$AudioServiceReceiver extends BroadcastReceiver {

    // Fields

    final Podcast14629_Episode episode;


    // Constructor

    public Podcast14629_Episode$AudioServiceReceiver(Podcast14629_Episode episode) {
        super();

        this.episode = episode;
    }


    // Methods

    @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();


                if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
                    // Update play/pause button, timer, and status

                    String state = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
                    int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
                    AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev510348.app502658.extra.CURRENT_ITEM");

                    // All conditions must hold. Example: if the service plays index 3 while index
                    // 5 is displayed, the else branch resets the seek bar to 0:00, shows the play
                    // button and stops the blink timer.
                    if (playerType == 2 && episode.playlist != null && currentItem != null &&
                            episode.playlist.getCurrentIndex() == episode.currentTrack &&
                            AudioItem.isSameTrack(currentItem, episode.playlist.getCurrentItem())) { // Confirm we're showing details for the current player state

                        PlaybackState playbackState = PlaybackState.valueOf(state);
                        // Only Playing shows the pause button; Paused, Stopped and Preparing all
                        // show play.
                        episode.updatePlayPauseButtons(playbackState == PlaybackState.Playing);

                        if (playbackState == PlaybackState.Playing) {
                            episode.updateSeekProgress();
                            episode.stopTimer();
                            // A cache state, if any, wins over PLAYING; e.g. DOWNLOADING stays
                            // visible while playback runs. Only NONE, or an unbound cache service,
                            // falls back to PLAYING.
                            episode.showStatus(episode.getStateOrDefault(episode.getCurrentUri(), CacheState.PLAYING));
                        }
                        else if (playbackState == PlaybackState.Paused) {
                            // Paused is the only state that starts the blinking of the current
                            // time; every other state stops it.
                            episode.startTimer();
                            episode.showStatus(CacheState.PAUSED);
                        }
                        else if (playbackState == PlaybackState.Stopped) {
                            episode.resetProgress();
                            episode.stopTimer();
                            episode.showStatus(episode.getStateOrDefault(episode.getCurrentUri(), CacheState.STOPPED));
                        }
                        else if (playbackState == PlaybackState.Preparing) {
                            episode.stopTimer();

                            if (episode.playlist != null) {
                                AudioItem item = episode.playlist.getItem(episode.currentTrack);

                                // Buffering is shown only for downloadable items not pinned in the
                                // cache; with the cache service unbound, any downloadable item
                                // counts as not pinned. Other items keep the previous status.
                                if (item != null && item.isDownloadable() &&
                                        (episode.audioCacheService == null || !episode.audioCacheService.isPinned(item.getUri()))) {
                                    // Only show buffering if not completely cached

                                    episode.showStatus(context.getString(R.string.buffering));
                                }
                            }
                        }

                        // After the per-state handling, the goto item is refreshed only for
                        // Playing.
                        if (PlaybackState.valueOf(state) == PlaybackState.Playing)
                            episode.updateGotoItem();
                    }
                    else {
                        // Reset buttons and timer

                        episode.resetProgress();
                        episode.updatePlayPauseButtons(false);
                        episode.stopTimer();
                    }
                }
                else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
                    // Update the timer position

                    String filePath = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");

                    // Positions for other files are ignored. The position is also stored as the
                    // item's position so restoreProgress can resume from it.
                    if (episode.isCurrentFile(filePath)) {
                        // SEEK_POSITION defaults to 0 when the extra is absent.
                        int seekPosition = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);

                        // getSeekBar looks the view up lazily and stores it in the field, which is
                        // then used directly.
                        if (episode.getSeekBar() != null) {
                            episode.seekBar.setProgress(seekPosition);
                            episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                        }

                        // The stored position is what restoreProgress and updateSeekProgress read
                        // back when the track is shown again without a prepared player.
                        if (episode.audioCacheService != null)
                            episode.audioCacheService.setPosition(filePath, seekPosition);
                    }
                }
                else if ("com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Nothing to update
                }
                else if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
                    // -1 is the default when the broadcast has no TRACK_INDEX extra.
                    int trackIndex = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", -1);

                    // showTrack runs only when the index differs from the one displayed, so a
                    // repeated broadcast for the same track does not redraw the screen.
                    if (trackIndex != episode.currentTrack)
                        episode.showTrack(trackIndex);
                }
                else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action)) {
                    // Display the error status
    
                    if (episode.audioService != null)
                        episode.showStatus(CacheState.ERROR);
                }
            }
        }
