/*
 * Turns audio cache broadcasts into changes on the owning Podcast14593 activity. A status change
 * redraws the list rows. A finished or already-cached download of a playlist track may start
 * playback through AudioService. Deleting a playlist track shows a notice, loading the activity's
 * own cache file starts a cache refresh, and an error shows its message. The receiver reads and
 * writes the activity's playlist and audioService fields directly; the activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast14593$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose list, playlist and audio service this receiver acts on; the constructor
     * sets it once.
     */
    final Podcast14593 activity;

    ///////////////////////////////////////////////////////////////////////
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        BaseAdapter adapter = null;
        String text = null;
        String itemName = null;

        if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // getListAdapter returns null until bindListAdapter has set an adapter, so the redraw
            // is skipped in that case.
            adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // The track's URI is the key used to find it in the playlist; a missing or empty URI
            // ends the handling.
            itemName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (itemName != null && itemName.length() > 0) {
                int trackIndex;
                // Without a playlist the track can't be located, so it counts as not found (-1),
                // the same value indexOfUri is tested against below.
                if (activity.playlist != null)
                    trackIndex = activity.playlist.indexOfUri(itemName);
                else
                    trackIndex = -1;
                if (trackIndex != -1) {
                    // Only a download requested with AUTOPLAY true starts playback; the
                    // download-and-play context menu item sends true and the plain download item
                    // sends false.
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        // When the service is bound, it first gets the activity's playlist, so the
                        // TRACK_INDEX sent below refers to the same list.
                        if (activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.syncPlaylist();
                            activity.audioService.setActive(true);
                        }
                        // The PLAY intent carries the playlist index found above and player type
                        // 2, the same type the activity uses when it binds AudioService.
                        Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, activity, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                        activity.startService(playIntent);
                        // Binding afterwards lets the activity reach the service if it wasn't
                        // bound yet; bindAudioService does nothing while a bind is done or
                        // pending.
                        activity.bindAudioService();
                    }
                }
            }
        }
        else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
            itemName = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            // The notice appears only for a URI found in the current playlist, so deleting any
            // other track gives no message.
            if (itemName != null && itemName.length() > 0 && activity.playlist != null && activity.playlist.indexOfUri(itemName) != -1) {
                Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
            // Only loading this activity's own cache file triggers the refresh; loads of other
            // files are ignored.
            if (filename != null && filename.equals("Podcast14593_cache.dat")) {
                // startCacheRefresh cancels a refresh that is still running before it starts a new
                // one.
                activity.startCacheRefresh();
                adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
        }
        else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
            // An error broadcast without a message, or with an empty one, shows nothing.
            text = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
            if (text != null && text.length() > 0)
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The activity is passed in because this receiver is a separate top-level class and has no
     * implicit outer instance.
     */
    public Podcast14593$AudioCacheServiceReceiver(Podcast14593 podcast) {
        super();
        activity = podcast;
    }
}
