/*
 * Reacts to the playlist manager service's results for the podcast list activity. A loaded or
 * expanded playlist replaces the activity's playlist, gets repeat off and the activity's play
 * order, is handed to the audio service and is redrawn. A report that nothing was loaded falls
 * back to expanding the playlist afresh. The end of an expansion, or an expansion error, hides the
 * refresh progress. The new playlist is fetched from a static getter on the manager, not from the
 * broadcast itself.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14628$PlaylistManagerReceiver extends BroadcastReceiver {
        final Podcast14628 activity;

        public Podcast14628$PlaylistManagerReceiver(Podcast14628 activity) {
                this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.mivorio.dev510348.app502658.Podcast14628.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                        // Decided before the playlist is replaced: the service counts as playing
                        // this playlist when it has none or holds one matching the old activity
                        // playlist.
                        final boolean isPlayingPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                        final RepeatMode mode = RepeatMode.OFF;
                        final ShuffleMode order = activity.getPlayOrder();
                        // A null result leaves the current playlist and list untouched.
                        Playlist newPlaylist = Podcast14628_PlaylistManager.getPlaylist();
                        if (newPlaylist != null) {
                                activity.playlist = newPlaylist;
                                activity.playlist.setRepeatMode(mode);
                                activity.playlist.setShuffleMode(order);
                                // syncServicePlaylist keeps the service's current track when the
                                // service holds the same podcast; the explicit setPlaylist below
                                // sends it again when the flag computed above is true.
                                activity.syncServicePlaylist(activity.playlist);
                                activity.refreshList(activity.getListView());
                                // Only the load path saves here; expansion is started by
                                // expandPlaylist with SAVE_AFTER_EXPANDING set.
                                activity.savePlaylist();
                                if (isPlayingPlaylist) {
                                        activity.audioService.setPlaylist(activity.playlist);
                                        activity.audioService.syncPlaylist();
                                }
                                // Rebuilds the options menu so that onPrepareOptionsMenu can
                                // update the go-to-current-track item for the new playlist.
                                activity.invalidateOptionsMenu();
                        }
                } else if ("com.mivorio.dev510348.app502658.Podcast14628.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                        // When the manager reports no loaded playlist, a fresh expansion is
                        // started, which also turns on the refresh progress.
                        activity.expandPlaylist();
                } else if ("com.mivorio.dev510348.app502658.Podcast14628.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                        final boolean isPlayingPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                        final RepeatMode mode = RepeatMode.OFF;
                        final ShuffleMode order = activity.getPlayOrder();
                        Playlist newPlaylist = Podcast14628_PlaylistManager.getPlaylist();
                        if (newPlaylist != null) {
                                activity.playlist = newPlaylist;
                                activity.playlist.setRepeatMode(mode);
                                activity.playlist.setShuffleMode(order);
                                activity.syncServicePlaylist(activity.playlist);
                                activity.refreshList(activity.getListView());
                                if (isPlayingPlaylist) {
                                        activity.audioService.setPlaylist(activity.playlist);
                                        activity.audioService.syncPlaylist();
                                }
                                activity.invalidateOptionsMenu();
                        }
                        // Progress is hidden even when getPlaylist returns null, so the spinner
                        // does not stay on after an expansion ends.
                        activity.hideRefreshProgress();
                } else if ("com.mivorio.dev510348.app502658.Podcast14628.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                } else if ("com.mivorio.dev510348.app502658.Podcast14628.PlaylistManager.broadcast.ERROR".equals(action)) {
                        final String statusString = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS");
                        if (statusString != null) {
                                // valueOf throws IllegalArgumentException for a status string that
                                // is not a PlaylistStatus constant.
                                final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                                switch (status) {
                                // Only an expansion error clears the progress; other statuses
                                // leave the screen as it is.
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
