/*
 * Reacts to cache broadcasts for the list screen, which registers it in onStart and unregisters it
 * in onStop. A status change redraws the list. A finished or already cached download whose URI is
 * in the screen's playlist can start playback of that track when the broadcast asks for autoplay.
 * Deletions of playlist tracks and cache errors are reported with toasts. A load of the screen's
 * own cache file restarts the cache load task and redraws the list.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * A BroadcastReceiver subclass which receives audio cache updates from AudioCacheService.
 *
 */
public class Podcast14625$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Screen whose playlist, services and adapter every branch reads or drives; set once in the
     * constructor.
     */
    final Podcast14625 activity;

    public Podcast14625$AudioCacheServiceReceiver(Podcast14625 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        
        action = intent.getAction();
        
        if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter;
            
            // The adapter is only set by restoreListState, so it can still be null before the
            // playlist is ready; then there is nothing to redraw.
            adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri;
            
            uri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                boolean autorun = false;
                int position = -1;

                if (activity.playlist != null) {
                    // A result of -1 means the URI is not in this playlist. The AUTOPLAY extra is
                    // only read for a found position, so downloads for other playlists do not
                    // start playback here.
                    position = activity.playlist.indexOfUri(uri);
                }
                if (position != -1) {
                    autorun = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);
                }
                
                if (autorun) {
                    // When the service is bound, it is first switched to this playlist and synced,
                    // so the index sent below refers to this playlist.
                    if (activity.audioService != null) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                        activity.audioService.setActive(true);
                    }

                    Intent play;

                    // The play intent is sent even when no service is bound, because startService
                    // starts it; startAudioService then binds so the screen gets a reference to
                    // it.
                    play = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, activity, AudioService.class);
                    play.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", position);
                    // Player type 2 is the same value the screen sends in startAudioService and in
                    // its play button handler.
                    play.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                    activity.startService(play);

                    activity.startAudioService();
                }
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
            String uri;
            
            uri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                if (activity.playlist != null && activity.playlist.indexOfUri(uri) != -1) {
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
            String filename;
            
            filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
            // Only the screen's own cache file triggers a reload; LOADED broadcasts for any other
            // file name are ignored.
            if (filename != null && filename.equals("Podcast14625_cache.dat")) {
                // startCacheLoad cancels a running load task before starting a new one, so
                // repeated LOADED broadcasts do not leave several loads running.
                activity.startCacheLoad();
                
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
            
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
            String message;
            
            message = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
            // Missing or empty messages are dropped rather than shown as a blank toast.
            if (message != null && message.length() > 0) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
