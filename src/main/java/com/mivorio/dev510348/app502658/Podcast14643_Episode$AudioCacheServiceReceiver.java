/*
 * Turns the audio cache service's broadcasts into screen updates for the episode passed to the
 * constructor. onReceive picks a branch by intent action. Every branch except LOADED first checks
 * that the file named in the broadcast equals the episode's current file, so news about other
 * tracks is dropped. The branches refresh the status text and the download, cancel and delete menu
 * items, hide the download progress bar, and record the track's cache state and position. When a
 * finished download asks for autoplay, the branch also starts playback through the episode's
 * startAudioService. All state lives on the episode; the receiver holds only that reference.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast14643_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose fields and methods every branch reads and updates. It is set once, in the
     * constructor.
     */
    final Podcast14643_Episode episode;
    
    public Podcast14643_Episode$AudioCacheServiceReceiver(final Podcast14643_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // LOADED names the cache file that was read. Only the name that onStop passes to
        // startSaving counts, and it makes updateMenuItems check the menu items against the loaded
        // states.
        if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
            if (fileName != null && fileName.equals("Podcast14643_cache.dat")) {
                this.episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            // The non-empty equality check is the same test as episode.isCurrentFile. DOWNLOADING
            // only updates the menu items, and updateMenuItems shows Cancel while the cache
            // reports DOWNLOADING.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentFile())) {
                this.episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // DOWNLOADED and ALREADY_IN_CACHE are handled alike. The progress bar is hidden before
            // the menu is updated, and Delete shows only if the cache reports the file as pinned.
            final String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentFile())) {
                Podcast14643_Episode.resetDownloadProgressView(this.episode);
                this.episode.updateMenuItems();
                // AUTOPLAY defaults to false when the extra is missing. The intent-based
                // Download-and-play path (context item 11) sets it to true, and the plain Download
                // paths set it to false.
                final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                if (autoPlay) {
                    final Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
                    this.episode.showStatus(CacheState.PLAYING);
                    // The state is written only when both the cache service and the playlist
                    // exist. With a bound audio service, its current position is stored with the
                    // state through putItem. Without one, the -1 marker selects putState, which
                    // writes the state alone.
                    if (fromUri != null && this.episode.cacheService != null && this.episode.playlist != null) {
                        int seekPos;
                        if (this.episode.audioService != null) {
                            seekPos = this.episode.audioService.getPosition();
                        }
                        else {
                            seekPos = -1;
                        }
                        if (seekPos != -1) {
                            this.episode.cacheService.putItem(fromUri, seekPos, CacheState.PLAYING);
                        }
                        else {
                            this.episode.cacheService.putState(fromUri, CacheState.PLAYING);
                        }
                    }
                    // PLAYER_TYPE 2 is the value that AudioServiceReceiver requires before it
                    // applies a STATE_CHANGED broadcast to this screen.
                    playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", this.episode.trackIndex);
                    playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                    // startAudioService also binds to the service if it is not bound yet, so later
                    // position reads can use episode.audioService.
                    this.episode.startAudioService(playIntent);
                }
                else {
                    // The no-autoplay path does the same state bookkeeping, but records DOWNLOADED
                    // instead of PLAYING and starts nothing.
                    this.episode.showStatus(CacheState.DOWNLOADED);
                    if (fromUri != null && this.episode.cacheService != null && this.episode.playlist != null) {
                        int seekPos;
                        if (this.episode.audioService != null) {
                            seekPos = this.episode.audioService.getPosition();
                        }
                        else {
                            seekPos = -1;
                        }
                        if (seekPos != -1) {
                            this.episode.cacheService.putItem(fromUri, seekPos, CacheState.DOWNLOADED);
                        }
                        else {
                            this.episode.cacheService.putState(fromUri, CacheState.DOWNLOADED);
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentFile())) {
                // A deleted current file gets a status line and a long toast. A
                // PlaybackStateUpdater is also posted on the episode's handler to run 4.5 seconds
                // later.
                this.episode.setStatusText(context.getString(R.string.status_deleted));
                if (this.episode.handler != null) {
                    this.episode.handler.postDelayed(new PlaybackStateUpdater(this), 4500L);
                }
                Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentFile())) {
                // CANCELLED sets the status and updates the menu. This branch does not touch the
                // download progress bar.
                this.episode.showStatus(CacheState.CANCELLED);
                this.episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentFile())) {
                // A non-empty ERROR_MESSAGE is shown through the error_message format string. A
                // missing or empty one falls back to the ERROR label from CacheState.
                final String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    this.episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                }
                else {
                    this.episode.showStatus(CacheState.ERROR);
                }
                this.episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE names the file in the FILE extra, not in FROM_URI.
            final String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
            if (fileName != null && fileName.length() > 0 && fileName.equals(this.episode.getCurrentFile())) {
                final String statusName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException unless STATUS is the exact name of a
                    // CacheState constant. The sender must therefore use the enum's name() form.
                    final CacheState status = CacheState.valueOf(statusName);
                    this.episode.showStatus(status);
                    this.episode.updateMenuItems();
                }
            }
        }
    }
}
