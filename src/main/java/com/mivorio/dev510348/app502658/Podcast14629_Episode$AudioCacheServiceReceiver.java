/*
 * Turns audio cache service broadcasts into updates on the episode screen passed to the
 * constructor: the status text, the download progress bar and the download menu. Each per-item
 * branch first compares the broadcast's URI extra with episode.getCurrentUri(), so events for
 * other episodes are dropped and null or empty URIs never match. A finished or already-cached
 * download then either starts playback through episode.startAudioService or records DOWNLOADED in
 * the cache service, keeping any known play position. The receiver reads and writes the episode's
 * package-private fields directly, so it is meaningful only between the episode's onStart
 * registration and its onStop unregistration.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Registered by the episode's onStart for the cache actions listed there and unregistered in
 * onStop; it keeps no state besides the episode reference.
 */
public class Podcast14629_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

    // Fields

    final Podcast14629_Episode episode;


    // Constructor

    public Podcast14629_Episode$AudioCacheServiceReceiver(Podcast14629_Episode episode) {
        super();

        this.episode = episode;
    }


    // Methods

    @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // LOADED only matters for the cache file name that the episode's onStop asks the
                // service to save, so loads of any other cache file are ignored.
                if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
                    // Cache list loaded; refresh the download menu
                    String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");

                    if (fileName != null && fileName.equals("Podcast14629_cache.dat"))
                        episode.updateDownloadMenu();
                }
                else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                    String itemUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");

                    // DOWNLOADING only refreshes the menu here; byte counts arrive as
                    // FileDownloader PROGRESS broadcasts, which the episode's
                    // FileDownloaderReceiver handles.
                    if (itemUri != null && itemUri.length() > 0 && itemUri.equals(episode.getCurrentUri()))
                        episode.updateDownloadMenu();
                }
                else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                    String itemUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");

                    if (itemUri != null && itemUri.length() > 0 && itemUri.equals(episode.getCurrentUri())) {
                        // The progress bar is looked up lazily and may still be null if the layout
                        // has no such view, hence the second null check before hiding it.
                        if (episode.downloadProgress == null)
                            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);

                        if (episode.downloadProgress != null)
                            episode.downloadProgress.setVisibility(View.GONE);

                        episode.updateDownloadMenu();

                        // AUTOPLAY defaults to false, so a broadcast without the extra takes the
                        // DOWNLOADED branch below.
                        if (intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false)) {
                            Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

                            episode.showStatus(CacheState.PLAYING);

                            if (itemUri != null && episode.audioCacheService != null && episode.playlist != null) {
                                // -1 means no position is known; it stays -1 while the audio
                                // service is unbound, and putState then changes only the state.
                                // Example: if the service reports 90000, putItem stores 90000
                                // together with PLAYING.
                                int seekPosition	= -1;

                                if (episode.audioService != null)
                                    seekPosition = episode.audioService.getPosition();

                                if (seekPosition != -1)
                                    episode.audioCacheService.putItem(itemUri, seekPosition, CacheState.PLAYING); // Preserve position
                                else
                                    episode.audioCacheService.putState(itemUri, CacheState.PLAYING); // Don't overwrite position
                            }

                            // Track index and player type 2 are the same extras startPlayback
                            // sends, so the service plays the track shown on screen.
                            playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", episode.currentTrack);
                            playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                            episode.startAudioService(playIntent);
                        }
                        else {
                            episode.showStatus(CacheState.DOWNLOADED);

                            if (itemUri != null && episode.audioCacheService != null && episode.playlist != null) {
                                // Same position rule as the autoplay branch, but the state
                                // recorded is DOWNLOADED.
                                int seekPosition	= -1;

                                if (episode.audioService != null)
                                    seekPosition = episode.audioService.getPosition();

                                if (seekPosition != -1)
                                    episode.audioCacheService.putItem(itemUri, seekPosition, CacheState.DOWNLOADED); // Preserve position
                                else
                                    episode.audioCacheService.putState(itemUri, CacheState.DOWNLOADED); // Don't overwrite position
                            }
                        }
                    }
                }
                else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
                    String itemUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");

                    if (itemUri != null && itemUri.length() > 0 && itemUri.equals(episode.getCurrentUri())) {
                        // Deleted status is shown at once and a Toast confirms the deletion.
                        episode.showStatus(context.getString(R.string.status_deleted));

                        if (episode.handler != null) {
                            // EpisodeStateRunnable2 is posted on the episode's handler 4500 ms
                            // after the deleted status is shown.
                            episode.handler.postDelayed(new EpisodeStateRunnable2(this), 4500);
                        }

                        Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
                else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
                    // Cancelled download
    
                    String itemTitle = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
    
                    // The FROM_URI extra is read into itemTitle but compared as a URI, like the
                    // other branches.
                    if (itemTitle != null && itemTitle.length() > 0 && itemTitle.equals(episode.getCurrentUri())) {
                        episode.showStatus(CacheState.CANCELLED);
                        episode.updateDownloadMenu();
                    }
                }
                else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
                    // Download error
    
                    String itemTitle = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
    
                    if (itemTitle != null && itemTitle.length() > 0 && itemTitle.equals(episode.getCurrentUri())) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
    
                        // A non-empty ERROR_MESSAGE is formatted into error_message; a null or
                        // empty one falls back to the ERROR label.
                        if (errorMessage != null && errorMessage.length() > 0)
                            episode.showStatus(context.getString(R.string.error_message, errorMessage));
                        else
                            episode.showStatus(CacheState.ERROR);
    
                        episode.updateDownloadMenu();
                    }
                }
                else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                    // STATUS_CHANGE identifies the item by the FILE extra rather than FROM_URI.
                    String fileName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILE");
    
                    if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri())) {
                        String stateName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.STATUS");
    
                        if (stateName != null) {
                            // STATUS carries a CacheState constant name; valueOf throws
                            // IllegalArgumentException for any name that is not a constant.
                            CacheState state = CacheState.valueOf(stateName);

                            episode.showStatus(state);
                            episode.updateDownloadMenu();
                        }
                    }
                }
            }
        }
