/*
 * Keeps the episode screen in step with the audio service's broadcasts. A STATE_CHANGED broadcast
 * is applied only when it comes from player type 2, the playlist's current index is the shown
 * track, and the broadcast item is the same track. In that case the play/pause buttons, seek bar,
 * blinking time and status follow the playback state; any other STATE_CHANGED resets the progress
 * and shows Play. POSITION_CHANGED moves the seek bar and stores the position in the cache.
 * TRACK_CHANGED switches the shown track, and ERROR sets the error status while the service is
 * bound.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14643_Episode$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast14643_Episode episode;
    
    public Podcast14643_Episode$AudioServiceReceiver(final Podcast14643_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev510348.app502658.broadcast.STATE_CHANGED".equals(action)) {
            final String state = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATE");
            final int playerType = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 0);
            final AudioItem audioItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev510348.app502658.extra.CURRENT_ITEM");
            // All five conditions must hold. Another player type, a null item, or a current index
            // different from trackIndex sends control to the else branch. For example, viewing
            // track 3 while track 5 plays resets this screen to 0:00.
            if (playerType == 2 && this.episode.playlist != null && audioItem != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && AudioItem.isSameTrack(audioItem, this.episode.playlist.getCurrentItem())) {
                // The STATE extra must be the name of a PlaybackState constant; valueOf throws if
                // the name is missing or unknown.
                final PlaybackState playbackState = PlaybackState.valueOf(state);
                this.episode.updatePlayPauseButtons(playbackState == PlaybackState.Playing);
                if (playbackState == PlaybackState.Playing) {
                    this.episode.updateSeekBar();
                    this.episode.startBlinking();
                    // resolveStatus shows the cache's state for the file, for example DOWNLOADED.
                    // It falls back to PLAYING only when the cache reports NONE or is unbound.
                    this.episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentFile(), CacheState.PLAYING));
                }
                else if (playbackState == PlaybackState.Paused) {
                    this.episode.stopBlinking();
                    this.episode.showStatus(CacheState.PAUSED);
                }
                else if (playbackState == PlaybackState.Stopped) {
                    // Stopped rewinds the display to 0:00 but keeps the time blinking.
                    this.episode.resetProgress();
                    this.episode.startBlinking();
                    this.episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentFile(), CacheState.STOPPED));
                }
                else if (playbackState == PlaybackState.Preparing) {
                    this.episode.startBlinking();
                    if (this.episode.playlist != null) {
                        final AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
                        // Buffering is shown only for a downloadable item that the cache does not
                        // report as pinned, or whenever the cache is unbound.
                        if (item != null && item.isDownloadable() && (this.episode.cacheService == null || !this.episode.cacheService.isPinned(item.getUri()))) {
                            this.episode.setStatusText(this.episode.getString(R.string.buffering));
                        }
                    }
                }
                // Only the Playing state updates the Goto menu item. The state string is parsed a
                // second time here.
                if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
                    this.episode.updateGotoMenuItem();
                }
            }
            else {
                // The broadcast concerns something other than this screen's track, so this screen
                // shows a stopped display with Play visible.
                this.episode.resetProgress();
                this.episode.updatePlayPauseButtons(false);
                this.episode.startBlinking();
            }
        }
        else if ("com.mivorio.dev510348.app502658.broadcast.POSITION_CHANGED".equals(action)) {
            // Positions for other files are ignored. The position is also saved as the file's
            // position so it can be restored later.
            final String songUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
            if (this.episode.isCurrentFile(songUri)) {
                // The seek position is in the same milliseconds that formatMillis and the seek bar
                // use. A missing extra gives 0.
                final int seekPos = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.SEEK_POSITION", 0);
                // getSeekBar looks the view up and caches it, so seekBar is non-null inside this
                // branch.
                if (this.episode.getSeekBar() != null) {
                    this.episode.seekBar.setProgress(seekPos);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(seekPos));
                }
                if (this.episode.cacheService != null) {
                    this.episode.cacheService.setPosition(songUri, seekPos);
                }
            }
        }
        else if (!"com.mivorio.dev510348.app502658.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            if ("com.mivorio.dev510348.app502658.broadcast.TRACK_CHANGED".equals(action)) {
                // A missing extra gives -1. Any index different from the shown one is passed to
                // showTrack, which ignores indexes for which the playlist has no item.
                final int newIndex = intent.getIntExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", -1);
                if (newIndex != this.episode.trackIndex) {
                    this.episode.showTrack(newIndex);
                }
            }
            else if ("com.mivorio.dev510348.app502658.broadcast.ERROR".equals(action) && this.episode.audioService != null) {
                // ERROR is applied only while the audio service is bound.
                this.episode.showStatus(CacheState.ERROR);
            }
        }
    }
}
