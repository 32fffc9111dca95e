/*
 * Turns audio-cache service broadcasts into updates of the podcast list activity that it holds.
 * Status changes and finished cache loads redraw the list adapter. A downloaded or already-cached
 * file whose URI is in the activity's playlist can start playback when the broadcast asks for
 * autoplay. Deletions and errors are shown as toasts. The activity registers an instance in
 * onStart and unregisters it in onStop, so callbacks arrive only while the activity is started.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast14628$AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * Activity whose playlist, audioService and helper methods each branch reads or calls.
         */
        final Podcast14628 activity;

        public Podcast14628$AudioCacheServiceReceiver(Podcast14628 activity) {
                this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                        // The adapter is read as a BaseAdapter so the rows can be redrawn with the
                        // new cache states; it can be null before refreshList has set it.
                        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                        if (adapter != null) {
                                adapter.notifyDataSetChanged();
                        }
                } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                        String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
                        // An empty or missing URI can't be matched to a track, so the broadcast is
                        // dropped.
                        if (fromUri != null && fromUri.length() > 0) {
                                int position;
                                // With no playlist yet, position stays -1 and autoplay is skipped.
                                if (activity.playlist != null) {
                                        position = activity.playlist.indexOfUri(fromUri);
                                } else {
                                        position = -1;
                                }
                                // Playback starts only if the URI is a track in this playlist and
                                // the sender set AUTOPLAY; the activity's Download and play menu
                                // item sends true, while plain Download sends false.
                                if (position != -1 && intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false)) {
                                        if (activity.audioService != null) {
                                                // The playlist is pushed to a bound service before
                                                // PLAY so TRACK_INDEX refers to this playlist's
                                                // tracks; with no bound service the PLAY intent is
                                                // still sent.
                                                activity.audioService.setPlaylist(activity.playlist);
                                                activity.audioService.syncPlaylist();
                                                activity.audioService.setActive(true);
                                        }
                                        Intent playIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, activity, AudioService.class);
                                        playIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", position);
                                        // Player type 2 is the same value that onClick and
                                        // startAudioService pass.
                                        playIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                                        activity.startService(playIntent);
                                        // Binds if needed so the activity gets the service;
                                        // startAudioService does nothing when a bind is already
                                        // done or pending.
                                        activity.startAudioService();
                                }
                        }
                } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(action)) {
                        String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
                        if (fromUri != null && fromUri.length() > 0 && activity.playlist != null) {
                                // The toast appears only for files of this activity's playlist,
                                // not for deletions belonging to other playlists.
                                if (activity.playlist.indexOfUri(fromUri) != -1) {
                                        Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                                }
                        }
                } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(action)) {
                        final String expectedFilename = "Podcast14628_cache.dat";
                        String filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
                        // Only the cache file with this exact name triggers a reload; broadcasts
                        // about other cache files are ignored.
                        if (filename != null && filename.equals(expectedFilename)) {
                                // Restarts the cache-state task, cancelling one already running,
                                // then redraws the rows with the state known so far.
                                activity.startCacheLoadTask();
                                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                                if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                }
                        }
                } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.CANCELLED".equals(action)) {
                } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(action)) {
                        String errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
                        // A null or empty message shows nothing.
                        if (errorMessage != null && errorMessage.length() > 0) {
                                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                        }
                }
        }
}
