/*
 * Turns audio-cache broadcasts into updates on the episode screen passed to the constructor. Each
 * branch first picks the intent action. It then compares the broadcast's URI or file extra with
 * the episode's current track URL, so broadcasts about other items are ignored. The receiver reads
 * and writes the episode's package-private fields (downloadProgress, audioCacheService,
 * audioService, playlist, handler, currentTrackIndex) and calls its status and menu helpers. When
 * a download finishes or the item is already cached, it can also start playback through the
 * episode's startAudioService, after recording the state, and where known the position, in the
 * cache service.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast14625_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Screen whose views and service references this receiver updates; it is fixed for the
     * receiver's whole life.
     */
    final Podcast14625_Episode episode;

    public Podcast14625_Episode$AudioCacheServiceReceiver(Podcast14625_Episode episode) {
        this.episode = episode;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // LOADED carries a file name rather than a URI. The menu is refreshed only when that name
        // equals the cache file that the episode's onStop asks the cache service to save to. A
        // missing extra is skipped by the null check.
        if("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
            if(filename != null && filename.equals("Podcast14625_cache.dat")) {
                episode.updateMenuItems();
            }
        } else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String downloadUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            // The length check means an empty URI extra never matches. That matters because
            // getCurrentUrl returns "" while the episode has no playlist.
            if(downloadUri != null && downloadUri.length() > 0 && downloadUri.equals(episode.getCurrentUrl()))
                episode.updateMenuItems();
        } else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String downloadUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(downloadUri != null && downloadUri.length() > 0 && downloadUri.equals(episode.getCurrentUrl())) {
                // The progress bar is looked up once and stored in the episode field, so later
                // broadcasts and the downloader receiver skip findViewById.
                if(episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                if(episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);

                episode.updateMenuItems();

                // The extra defaults to false, so a broadcast without it only marks the item as
                // downloaded.
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                if(autoPlay) {
                    // The PLAY intent is built first and gets its track index and player type
                    // further down, after the cache has been told the item is playing.
                    Intent audioIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    episode.setStatus(CacheState.PLAYING);
                    // The cache is written only when both the cache service and a playlist exist.
                    // Without them the status text changes but the cache keeps its old state.
                    if(episode.audioCacheService != null && episode.playlist != null) {
                        int currentPosition;
                        if(episode.audioService != null)
                            currentPosition = episode.audioService.getPosition();
                        else
                            currentPosition = -1;
                        // A position of -1 stands for "no audio service bound". In that case only
                        // putState is called, so no position is passed for the URL.
                        if(currentPosition != -1)
                            episode.audioCacheService.putItem(downloadUri, currentPosition, CacheState.PLAYING);
                        else
                            episode.audioCacheService.putState(downloadUri, CacheState.PLAYING);
                    }
                    audioIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", episode.currentTrackIndex);
                    audioIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                    // startAudioService starts the service and binds to it if not yet bound. If
                    // already bound, it refreshes the seek bar and buttons instead.
                    episode.startAudioService(audioIntent);
                } else {
                    // Non-autoplay path: the same cache update as above, but with DOWNLOADED as
                    // the state.
                    episode.setStatus(CacheState.DOWNLOADED);
                    if(episode.audioCacheService != null && episode.playlist != null) {
                        int currentPosition;
                        if(episode.audioService != null) {
                            currentPosition = episode.audioService.getPosition();
                        } else
                            currentPosition = -1;
                        if(currentPosition != -1)
                            episode.audioCacheService.putItem(downloadUri, currentPosition, CacheState.DOWNLOADED);
                        else
                            episode.audioCacheService.putState(downloadUri, CacheState.DOWNLOADED);
                    }
                }
            }
        } else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
            String deletedUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(deletedUri != null && deletedUri.length() > 0 && deletedUri.equals(episode.getCurrentUrl())) {
                // The deleted text stays for 4500 ms. Then ClearStatusTask14625, built with this
                // receiver, runs on the episode's handler.
                episode.setStatusText(context.getString(R.string.status_deleted));
                if(episode.handler != null)
                    episode.handler.postDelayed(new ClearStatusTask14625(this), 4500);
                // The toast uses the episode activity as its context, not the receiver's context
                // argument.
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
            String cancelledUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(cancelledUri != null && cancelledUri.length() > 0 && cancelledUri.equals(episode.getCurrentUrl())) {
                episode.setStatus(CacheState.CANCELLED);
                episode.updateMenuItems();
            }
        } else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
            String errorUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if(errorUri != null && errorUri.length() > 0 && errorUri.equals(episode.getCurrentUrl())) {
                // A non-empty message is shown through the error_message format. A missing or
                // empty one falls back to the generic ERROR label from setStatus.
                String errorMsg = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
                if(errorMsg != null && errorMsg.length() > 0)
                    episode.setStatusText(context.getString(R.string.error_message, errorMsg));
                else
                    episode.setStatus(CacheState.ERROR);
                episode.updateMenuItems();
            }
        } else if("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE names its item in the FILE extra, not FROM_URI, but it is still
            // compared with the current URL.
            String file = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
            if(file != null && file.length() > 0 && file.equals(episode.getCurrentUrl())) {
                String statusText = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATUS");
                if(statusText != null) {
                    // The STATUS extra must spell a CacheState constant exactly. Otherwise valueOf
                    // throws IllegalArgumentException, and nothing here catches it.
                    CacheState status = CacheState.valueOf(statusText);
                    episode.setStatus(status);
                    episode.updateMenuItems();
                }
            }
        }
    }
}
