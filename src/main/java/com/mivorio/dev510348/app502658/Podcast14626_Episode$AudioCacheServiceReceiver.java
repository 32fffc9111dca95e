/*
 * Mirrors broadcasts from the audio cache service into the episode screen passed to the
 * constructor. Each action is matched by its string. Apart from the load notice, a broadcast acts
 * only when its URI extra equals the URI of the track the screen is showing, so news about other
 * episodes is dropped. Depending on the action, it refreshes the cache menu items, hides the
 * download progress bar, writes the status line, stores the new cache state back in the cache
 * service, or sends a play intent to the audio service. It reads and writes the screen's
 * package-visible fields directly.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast14626_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * The screen that every branch updates; it is set once in the constructor and never replaced.
     */
    final Podcast14626_Episode episode;

    public Podcast14626_Episode$AudioCacheServiceReceiver(Podcast14626_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
            // Only the load of this screen's own cache file counts; it is the same file name the
            // screen asks the cache service to save in onStop.
            if (fileName != null && fileName.equals("Podcast14626_cache.dat")) {
                episode.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            final String mediaPath = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            // A missing or empty URI never matches, so this one test also covers a null extra.
            if (mediaPath != null && mediaPath.length() > 0 && mediaPath.equals(episode.getCurrentUri())) {
                episode.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            final String mediaPath = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (mediaPath != null && mediaPath.length() > 0 && mediaPath.equals(episode.getCurrentUri())) {
                // The progress bar is looked up on first use and kept on the screen; if the layout
                // has none, the field stays null and hiding it is skipped.
                if (episode.downloadProgressBar == null) {
                    episode.downloadProgressBar = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgressBar != null) {
                    episode.downloadProgressBar.setVisibility(View.GONE);
                }

                episode.updateCacheMenuItems();

                // The screen's download-and-play path sets AUTOPLAY to true, so playback starts as
                // soon as the file is downloaded or found already cached; without it the item is
                // only marked downloaded.
                if (intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false)) {
                    Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, episode.getApplicationContext(),
                            AudioService.class);
                    episode.setStatus(CacheState.PLAYING);
                    // The new state is stored per file: if the audio service is bound and its
                    // getPosition value is not -1, putItem records that value with the state.
                    // Otherwise, for example with no audio service bound, only the state is
                    // recorded through putState.
                    if (mediaPath != null && episode.audioCacheService != null && episode.playlist != null) {
                        int playlistIndex = -1;
                        if (episode.audioService != null) {
                            playlistIndex = episode.audioService.getPosition();
                        }
                        if (playlistIndex != -1) {
                            episode.audioCacheService.putItem(mediaPath, playlistIndex, CacheState.PLAYING);
                        } else {
                            episode.audioCacheService.putState(mediaPath, CacheState.PLAYING);
                        }
                    }
                    // The play intent carries the screen's current track index and player type 2,
                    // the type the audio receiver accepts state changes from, so the screen reacts
                    // to the playback it starts here.
                    playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", episode.currentTrackIndex);
                    playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                    episode.startAudioService(playIntent);
                } else {
                    // Without autoplay, DOWNLOADED is shown and stored, using the same
                    // putItem-or-putState rule as the playing case.
                    episode.setStatus(CacheState.DOWNLOADED);
                    if (mediaPath != null && episode.audioCacheService != null && episode.playlist != null) {
                        int playlistIndex = -1;
                        if (episode.audioService != null) {
                            playlistIndex = episode.audioService.getPosition();
                        }
                        if (playlistIndex != -1) {
                            episode.audioCacheService.putItem(mediaPath, playlistIndex, CacheState.DOWNLOADED);
                        } else {
                            episode.audioCacheService.putState(mediaPath, CacheState.DOWNLOADED);
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
            final String mediaPath = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (mediaPath != null && mediaPath.length() > 0 && mediaPath.equals(episode.getCurrentUri())) {
                episode.showStatus(context.getString(R.string.status_deleted));
                if (episode.mainHandler != null) {
                    // The "deleted" text stays up until a runnable built from this receiver runs
                    // 4500 ms later on the screen's main handler; if there is no handler, the text
                    // stays.
                    episode.mainHandler.postDelayed(new EpisodeStateSyncRunnable(this), 4500);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
            final String mediaPath = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (mediaPath != null && mediaPath.length() > 0 && mediaPath.equals(episode.getCurrentUri())) {
                episode.setStatus(CacheState.CANCELLED);
                episode.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
            final String mediaPath = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (mediaPath != null && mediaPath.length() > 0 && mediaPath.equals(episode.getCurrentUri())) {
                final String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
                // A non-empty message from the service is shown inside the error format string; a
                // missing or empty one falls back to the generic ERROR label.
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.showStatus(context.getString(R.string.error_message, errorMessage));
                } else {
                    episode.setStatus(CacheState.ERROR);
                }
                episode.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE names its file in the FILE extra, not in FROM_URI as the other cache
            // actions do.
            final String mediaPath = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
            if (mediaPath != null && mediaPath.length() > 0 && mediaPath.equals(episode.getCurrentUri())) {
                final String statusString = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATUS");
                if (statusString != null) {
                    // The extra must hold the exact name of a CacheState constant; Enum.valueOf
                    // throws IllegalArgumentException for any other text. A missing extra leaves
                    // the screen unchanged.
                    CacheState status = CacheState.valueOf(statusString);
                    episode.setStatus(status);
                    episode.updateCacheMenuItems();
                }
            }
        }

    }

}
