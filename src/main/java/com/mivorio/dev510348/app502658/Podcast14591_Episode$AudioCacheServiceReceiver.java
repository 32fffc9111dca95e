/*
 * Turns broadcasts from the audio cache service into updates of the episode activity's status
 * text, download progress bar, options menu and playback. Each branch handles one action. Except
 * for LOADED, a branch acts only when the broadcast's URI or file equals
 * episode.getCurrentFileName(), so messages about other tracks are ignored. The receiver reads and
 * writes the activity's fields directly (progressBar, audioCacheService, audioService, playlist,
 * trackIndex, mainHandler). onStart creates and registers it, and onStop unregisters it.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast14591_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The parent
     */
    final Podcast14591_Episode episode;

    /**
     * Initializes a new instance
     * @param episode The parent activity
     */
    public Podcast14591_Episode$AudioCacheServiceReceiver(Podcast14591_Episode episode)
    {
        // Save reference
        this.episode = episode;
    }

    /**
     * A null action matches no branch, because each test calls equals on the constant string. Such
     * an intent is therefore ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
            // LOADED is matched by cache file name, not by track. It is the same name that onStop
            // passes to startSaving, so only loading that cache file refreshes the menu.
            if(file != null && file.equals("Podcast14591_cache.dat")) {
                episode.refreshOptionsMenu();
            }
        }
        else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            // getCurrentFileName returns an empty string when there is no playlist, and the length
            // check keeps an empty URI from matching in that case.
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileName())) {
                episode.refreshOptionsMenu();
            }
        }
        else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileName())) {
                // progressBar is looked up lazily and shared with the file downloader receiver. It
                // stays null if the layout has no download_progress view, which is why the next
                // line checks it again.
                if(episode.progressBar == null) {
                    episode.progressBar = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                if(episode.progressBar != null) { episode.progressBar.setVisibility(View.GONE); }
                episode.refreshOptionsMenu();
                // AUTOPLAY defaults to false when absent. Such a finished download only marks the
                // track DOWNLOADED and does not start playback.
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                if(autoPlay) {
                    /* Start playing */
                    Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null,
                            episode.getApplicationContext(), AudioService.class);
                    // The status is set to PLAYING before the service is launched, so the label
                    // appears at once rather than after the service's first state broadcast.
                    episode.setStatus(CacheState.PLAYING);
                    if(uri != null && episode.audioCacheService != null && episode.playlist != null) {
                        int pos = -1;
                        if(episode.audioService != null) {
                            pos = episode.audioService.getPosition();
                        }
                        // A position of -1 means the audio service gave none, so putState records
                        // only the state. Otherwise putItem stores the position together with the
                        // state.
                        if(pos != -1) {
                            episode.audioCacheService.putItem(uri, pos, CacheState.PLAYING);
                        }
                        else {
                            episode.audioCacheService.putState(uri, CacheState.PLAYING);
                        }
                    }
                    playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", episode.trackIndex);
                    // Player type 2 is the value the audio service receiver requires before it
                    // updates this screen, so state broadcasts from this playback are applied
                    // here.
                    playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                    // launchService starts AudioService and binds to it when it is not yet bound.
                    // When it is already bound, it only refreshes the player controls.
                    episode.launchService(playIntent);
                }
                else {
                    // Without autoplay the same cache bookkeeping as above is done, but the state
                    // recorded is DOWNLOADED.
                    episode.setStatus(CacheState.DOWNLOADED);
                    if(uri != null && episode.audioCacheService != null && episode.playlist != null) {
                        int pos = -1;
                        if(episode.audioService != null) {
                            pos = episode.audioService.getPosition();
                        }
                        if(pos != -1) {
                            episode.audioCacheService.putItem(uri, pos, CacheState.DOWNLOADED);
                        }
                        else {
                            episode.audioCacheService.putState(uri, CacheState.DOWNLOADED);
                        }
                    }
                }
            }
        }
        else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileName())) {
                episode.setStatusMessage(context.getString(R.string.status_deleted));
                if(episode.mainHandler != null) {
                    // The StatusClearer runs 4500 ms later on the activity's handler, so the
                    // deleted message stays visible for about 4.5 seconds.
                    episode.mainHandler.postDelayed(new StatusClearer(this), 4500);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        }
        else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileName())) {
                episode.setStatus(CacheState.CANCELLED);
                episode.refreshOptionsMenu();
            }
        }
        else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileName())) {
                String errorMsg = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
                if(errorMsg != null && errorMsg.length() > 0) {
                    episode.setStatusMessage(context.getString(R.string.error_message, errorMsg));
                }
                else {
                    // When the broadcast carries no message text, setStatus shows the generic
                    // ERROR label instead.
                    episode.setStatus(CacheState.ERROR);
                }
                episode.refreshOptionsMenu();
            }
        }
        else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE carries its file under the FILE extra rather than FROM_URI, but it is
            // matched against the shown track in the same way.
            String file = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
            if(file != null && file.length() > 0 && file.equals(episode.getCurrentFileName())) {
                String status = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATUS");
                if(status != null) {
                    // valueOf needs the exact name of a CacheState constant, for example
                    // "DOWNLOADING". Any other text throws IllegalArgumentException, which
                    // onReceive does not catch.
                    CacheState newState = CacheState.valueOf(status);
                    episode.setStatus(newState);
                    episode.refreshOptionsMenu();
                }
            }
        }
    }
}
