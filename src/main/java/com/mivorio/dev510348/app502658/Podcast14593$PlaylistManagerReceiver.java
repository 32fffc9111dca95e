/*
 * Applies playlist manager results to the Podcast14593 activity. A loaded or expanded playlist
 * replaces the activity's playlist, gets repeat OFF and the current shuffle mode, and is
 * synchronised with the audio service before it is bound to the list. A failed load starts an
 * expansion, and an expansion error hides the refresh progress. The playlist itself comes through
 * the static Podcast14593_PlaylistManager.getCurrentPlaylist, not through the intent.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14593$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast14593 activity;

    ///////////////////////////////////////////////////////////////////////
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // autoPlay is decided before the playlist is replaced. It is true when the service is
            // bound and either has no playlist or plays the same playlist as the old one, and only
            // then does the service follow the new list.
            boolean autoPlay = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Repeat is reset to OFF on each load, while shuffle keeps the mode getShuffleMode
            // reports from the old playlist or the service.
            RepeatMode playlistRepeatMode = RepeatMode.OFF;
            ShuffleMode playlistShuffleMode = activity.getShuffleMode();
            Playlist newPlaylist = Podcast14593_PlaylistManager.getCurrentPlaylist();
            // If the manager has no current playlist, the activity's playlist and list stay
            // unchanged.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(playlistRepeatMode);
                activity.playlist.setShuffleMode(playlistShuffleMode);
                // syncPlaylist copies the service's now-playing index and playback state into the
                // new playlist before bindListAdapter shows it.
                activity.syncPlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                // A loaded playlist is written back to the playlist file; the expanded branch
                // below has no save step, and the expand request already carries
                // SAVE_AFTER_EXPANDING true.
                activity.savePlaylist();
                if (autoPlay) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }

                activity.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist was accepted, so the playlist is built from the track resources
            // through an expand request.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean autoPlay = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode playlistRepeatMode = RepeatMode.OFF;
            ShuffleMode playlistShuffleMode = activity.getShuffleMode();
            Playlist newPlaylist = Podcast14593_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(playlistRepeatMode);
                activity.playlist.setShuffleMode(playlistShuffleMode);
                activity.syncPlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                if (autoPlay) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }

                activity.invalidateOptionsMenu();
            }
            // This runs even when no playlist arrived, so the refresh indicator is cleared once
            // the expansion ends.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        }
        else if ("com.mivorio.dev510348.app502658.Podcast14593.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // Enum valueOf throws IllegalArgumentException for a status name that isn't a
                // PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                // Only an expansion error is acted on: it clears the refresh indicator that
                // expandPlaylist turned on.
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }

    public Podcast14593$PlaylistManagerReceiver(Podcast14593 podcast) {
        super();
        activity = podcast;
    }
}
