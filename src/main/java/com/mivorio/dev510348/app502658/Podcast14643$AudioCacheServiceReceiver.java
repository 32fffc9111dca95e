/*
 * Reacts to audio cache broadcasts on behalf of the list activity it was built with. That activity
 * registers it in onStart and unregisters it in onStop. Status changes and a reloaded cache file
 * redraw the list rows. A finished or already-cached download that asked for autoplay starts that
 * track through AudioService. Deleting a file that belongs to this playlist raises a toast, and
 * error broadcasts show their message. CANCELLED matches none of the handled branches, so it
 * causes no action.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast14643$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast14643 activity;

    public Podcast14643$AudioCacheServiceReceiver(Podcast14643 mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Podcast14643.shouldAutoPlay();
        String broadcastName = intent.getAction();
        if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(broadcastName)) {
            // The cast assumes the list adapter is a BaseAdapter, and a null adapter (before the
            // list is first bound) is skipped.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(broadcastName)
                || "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(broadcastName)) {
            String uri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                // The position stays -1 when there is no playlist or the URI is not in it, and
                // then nothing plays even when autoplay was requested.
                int position = -1;
                if (activity.playlist != null) {
                    position = activity.playlist.indexOfUri(uri);
                }
                if (position != -1 && intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false)) {
                    if (activity.audioService != null) {
                        // The service is handed this playlist before the PLAY intent, so the
                        // TRACK_INDEX sent with it is an index into the same list the activity
                        // shows.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                        activity.audioService.setActive(Podcast14643.shouldAutoPlay());
                    }
                    Intent startIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, activity, AudioService.class);
                    startIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", position);
                    startIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                    activity.startService(startIntent);
                    // Binds only if no connection exists or is pending, so a service that was
                    // started above but not yet bound gets joined here.
                    activity.startAudioService();
                }
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(broadcastName)) {
            String uri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                // Only alert when the deleted file belongs to this playlist
                if (activity.playlist != null && activity.playlist.indexOfUri(uri) != -1) {
                    Toast.makeText(activity, com.mivorio.dev510348.app502658.R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(broadcastName)) {
            String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
            // Only the cache file named for this activity triggers a resync and redraw; LOADED
            // broadcasts for any other filename are ignored.
            if (filename != null && filename.equals("Podcast14643_cache.dat")) {
                // startCacheLoad cancels any earlier sync task before starting a new one, so
                // repeated LOADED broadcasts never leave two running.
                Podcast14643.startCacheLoad(activity);
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (!"com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(broadcastName)
                && "com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(broadcastName)) {
            String error = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
            if (error != null && error.length() > 0) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
        }

    }
}
