/*
 * Turns audio cache service broadcasts into updates of the owning podcast activity. A status
 * change redraws the list rows, and a finished or already cached download can start playback of
 * that track. A deleted playlist track or a cache error raises a toast, and a load of the cache
 * data file restarts the cache refresh task. The receiver reads and replaces the activity's
 * package-visible playlist, audioService and playlistTask fields directly; the activity registers
 * it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * A BroadcastReceiver that responds to broadcast intents from the Audio Cache Service.
 */
public class Podcast14592$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields this receiver reads and changes; it is fixed at construction and
     * never replaced.
     */
    final Podcast14592 podcast;

    public Podcast14592$AudioCacheServiceReceiver(final Podcast14592 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
            // Cache states are drawn by the list rows, so redrawing the adapter is enough; the
            // adapter stays null until a playlist has been bound, and then there is nothing to
            // redraw.
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DOWNLOADED".equals(intentAction) || "com.mivorio.dev510348.app502658.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            // A missing or empty source URI cannot be matched to any track, so the broadcast is
            // ignored.
            if (null != fromUri && fromUri.length() > 0) {
                // Determine if the downloaded track is on the playlist
                final int trackIndex;
                if (podcast.playlist != null) {
                    trackIndex = podcast.playlist.indexOfUri(fromUri);
                } else {
                    trackIndex = -1;
                }

                // If the track is in the playlist and autoplay was requested, ask the audio player to play it
                boolean doPlay;
                doPlay = intent.getBooleanExtra("com.mivorio.dev510348.app502658.extra.AUTOPLAY", false);

                // Playback starts only when both hold. With autoplay false, as sent by the plain
                // download entry, or with a track not on this playlist, the download just
                // completes. For example autoplay true and the URI found at index 4 sends a PLAY
                // intent for track 4.
                if (trackIndex != -1 && doPlay) {
                    // Sync the playlist
                    if (podcast.audioService != null) {
                        // The service gets this playlist before the PLAY intent, so that the
                        // TRACK_INDEX below refers to this playlist and not to one the service
                        // held before.
                        podcast.audioService.setPlaylist(podcast.playlist);
                        podcast.audioService.syncPlaylist();
                        podcast.audioService.setActive(true);
                    }

                    // Start the audio service
                    final Intent audioServiceIntent;
                    audioServiceIntent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY", null, podcast, AudioService.class);
                    audioServiceIntent.putExtra("com.mivorio.dev510348.app502658.extra.TRACK_INDEX", trackIndex);
                    audioServiceIntent.putExtra("com.mivorio.dev510348.app502658.extra.PLAYER_TYPE", 2);
                    podcast.startService(audioServiceIntent);
                    // startService does not give the activity the service instance; this call also
                    // binds, unless a bind is already active or pending.
                    podcast.startAudioService();
                }
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED".equals(intentAction)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FROM_URI");
            if (null != fromUri && fromUri.length() > 0) {
                // Only tracks on the shown playlist produce the message, so deletions of other
                // cached files stay silent.
                if (null != podcast.playlist && podcast.playlist.indexOfUri(fromUri) != -1) {
                    Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.LOADED".equals(intentAction)) {
            final String filename;
            filename = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.FILENAME");
            // Only loads of the named cache data file trigger a refresh; loads of any other file
            // are ignored.
            if ((filename != null) && filename.equals("Podcast14592_cache.dat")) {
                if (null != podcast.playlistTask) {
                    // The previous task is cancelled before it is replaced, so at most one refresh
                    // task started here runs against the activity.
                    podcast.playlistTask.cancel(true);
                }
                podcast.playlistTask = new PodcastCacheRefreshTask(podcast);
                if (null != podcast.playlistTask) {
                    podcast.playlistTask.execute();
                }

                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev510348.app502658.AudioCache.broadcast.ERROR".equals(intentAction)) {
            final String errorMessage;
            errorMessage = intent.getStringExtra("com.mivorio.dev510348.app502658.extra.ERROR_MESSAGE");
            if (null != errorMessage && errorMessage.length() > 0) {
                Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
