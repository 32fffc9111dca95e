/*
 * Reacts to broadcasts from the audio cache service for the list activity passed to its
 * constructor, reading and replacing that activity's package-visible fields: playlist,
 * audioService, cacheLoadTask and the list adapter. Status changes and cache loads redraw the
 * list. A finished or already-cached download that carries the autoplay extra hands the activity's
 * playlist to the audio service and starts the matching track. Deletions and errors show up as
 * toasts. Each branch keys on the intent action, and items are matched to the playlist by the URI
 * in the FROM_URI extra.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast14644$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields this receiver reads and replaces; the activity registers the
     * receiver in onStart and unregisters it in onStop, so broadcasts only reach it between those
     * calls.
     */
    final Podcast14644 activity;

    public Podcast14644$AudioCacheServiceReceiver(Podcast14644 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The adapter is null until the activity's updateListView has run, so a status change
            // arriving before the list exists is dropped.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // Both DOWNLOADED and ALREADY_IN_CACHE name the file by its source URI, and only a URI
            // found in the current playlist leads to playback.
            String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (filename != null && filename.length() > 0) {
                // The index stays -1 while the activity has no playlist, so a download finishing
                // before the playlist loads starts nothing.
                int index = -1;
                if (activity.playlist != null) {
                    index = activity.playlist.indexOfUri(filename);
                }
                if (index != -1) {
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        if (activity.audioService != null) {
                            // The service gets the playlist before the PLAY intent, so TRACK_INDEX
                            // is resolved against this list; when the service is not bound yet,
                            // the intent is still sent and startAudioService binds afterwards.
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.syncPlaylist();
                            activity.audioService.setActive(true);
                        }
                        Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, activity, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", index);
                        // Player type 2 is the same value the activity sends from
                        // startAudioService and from its play button.
                        playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                        activity.startService(playIntent);
                        activity.startAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (filename != null && filename.length() > 0) {
                if (activity.playlist != null) {
                    int index = activity.playlist.indexOfUri(filename);
                    if (index != -1) {
                        // A deletion toast appears only for a file that belongs to this playlist.
                        Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
            if (filename != null) {
                // Only this screen's cache file triggers a resync; LOADED broadcasts for other
                // cache files are ignored.
                if (filename.equals("Podcast14644_cache.dat")) {
                    // The running sync is asked to stop before a new task replaces it in
                    // cacheLoadTask, and onStop cancels whichever task is left.
                    if (activity.cacheLoadTask != null) {
                        activity.cacheLoadTask.cancel(true);
                    }
                    activity.cacheLoadTask = new CacheSyncTask14644(activity);
                    if (activity.cacheLoadTask != null) {
                        activity.cacheLoadTask.execute();
                    }
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Nothing to do for a cancelled download.
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
            if (errorMessage != null && errorMessage.length() > 0) {
                // The cache service's error text is shown as is; a missing or empty message shows
                // nothing.
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
