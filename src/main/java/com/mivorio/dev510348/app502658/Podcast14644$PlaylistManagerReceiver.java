/*
 * Completes the asynchronous load and expand requests that the activity sends to the playlist
 * manager service. A loaded or expanded playlist is taken from the manager's static
 * getCurrentPlaylist, given repeat OFF and the activity's current play order, installed as the
 * activity's playlist, attached to the audio service and shown in the list. When nothing could be
 * loaded the activity asks for an expansion instead. Expansion results and expansion errors both
 * end the refresh spinner.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14644$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast14644 activity;

    public Podcast14644$PlaylistManagerReceiver(Podcast14644 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one: true when the service has no playlist or was already playing this
            // list, in which case the new copy is pushed into the service below.
            boolean autoPlay = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Repeat is reset to OFF on every load, while shuffle keeps the play order from
            // getPlayOrder, read while the old playlist is still in place.
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlayOrder();
            Playlist loadedPlaylist = Podcast14644_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                // attachPlaylist carries the service's current index and repeat mode into the new
                // list when both name the same playlist, and leaves a different playlist in the
                // service alone.
                Podcast14644.attachPlaylist(activity, activity.playlist);
                activity.updateListView(activity.getListView());
                // Only the load path saves here; the expand request already asks the manager to
                // save after expanding.
                activity.savePlaylist();
                if (autoPlay) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A missing or too old saved playlist falls through to rebuilding it from the track
            // resources.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean autoPlay = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlayOrder();
            Playlist loadedPlaylist = (Podcast14644_PlaylistManager.getCurrentPlaylist());
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                Podcast14644.attachPlaylist(activity, activity.playlist);
                activity.updateListView(activity.getListView());
                if (autoPlay) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.invalidateOptionsMenu();
            }
            // Runs whether or not a playlist came back, so a failed expansion still stops the
            // spinner.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.mivorio.dev510348.app502658.Podcast14644.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException for a status string that is not a
                // PlaylistStatus constant.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
