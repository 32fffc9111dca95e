/*
 * Reacts to broadcasts from the audio cache service for the podcast list screen that constructed
 * it. Status changes and loads of this screen's cache file redraw the list. A finished or
 * already-cached download of a track in the playlist can start playback. Deleting a playlist track
 * shows a notice, and an error that carries a message is shown as a toast. Everything it reads or
 * changes (playlist, services, adapter) lives on the owning activity, which registers this
 * receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receiver for AudioCache broadcasts
 */
public class Podcast14648$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Owning activity; each handled action goes through this reference to its playlist, its bound
     * services and its list adapter.
     */
    final Podcast14648 podcast;
    public Podcast14648$AudioCacheServiceReceiver(Podcast14648 paramPodcast14648)
    {
        super();
        podcast = paramPodcast14648;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            //Item status was updated so make sure list is showing the changes
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            // The adapter stays null until the activity has built or loaded a playlist and set
            // one, so an early status change is ignored.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            //Play the downloaded file if it is in our playlist and autoplay was requested
            String url = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            // A track can only be matched by its source URI, so a missing or empty extra ends
            // handling here.
            if (url != null && url.length() > 0) {
                // -1 means the URI is not in this screen's playlist, and it stays -1 while the
                // activity has no playlist yet.
                int index = -1;
                if (podcast.playlist != null) {
                    index = podcast.playlist.indexOfUri(url);
                }
                if (index != -1) {
                    // Only downloads requested with autoplay start playback; the extra defaults to
                    // false when absent.
                    if (intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY",false)) {
                        // A bound service gets this playlist first, so the TRACK_INDEX sent below
                        // refers to this playlist's order.
                        if (podcast.audioService != null) {
                            podcast.audioService.setPlaylist(podcast.playlist);
                            podcast.audioService.syncPlaylist();
                            podcast.audioService.setActive(true);
                        }
                        // Sent as a start command even when the service is not bound; e.g. a URI
                        // found at position 3 asks the service to play track 3.
                        Intent playback = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, podcast, AudioService.class);
                        playback.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", index);
                        playback.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);

                        podcast.startService(playback);
                        // Binds the audio service only if it is neither bound nor binding, so
                        // later playback broadcasts and controls can reach it.
                        podcast.startAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
            //Show any relevant message for a deleted file
            String url = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (url != null && url.length() > 0) {
                // Deletions of URIs outside this playlist pass silently.
                if (podcast.playlist != null && podcast.playlist.indexOfUri(url) != -1) {
                    Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
            //Refresh the item status when our cache file was loaded
            String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
            // Loads of other cache files are ignored.
            if (filename != null && filename.equals("Podcast14648_cache.dat")) {
                // Cancels any running cache load task before starting a new one, then redraws the
                // rows.
                podcast.startCacheLoadTask();
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
            //Nothing to do for a cancelled download
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
            //Show any message sent
            String msg = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
            // Missing or empty messages produce no toast.
            if (msg != null && msg.length() > 0) {
                Toast.makeText(podcast, msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
