/*
 * Applies playlist manager results to the list screen. The screen asks the manager to LOAD; a
 * stored playlist arrives as PLAYLIST_LOADED, while PLAYLIST_NOT_LOADED makes the screen request
 * an EXPAND, which comes back as PLAYLIST_EXPANDED. Both success cases replace the screen's
 * playlist with the one the manager holds in its static field, set repeat off and the screen's
 * playback order, hand it to the audio service and bind it to the list. An expansion error hides
 * the refresh indicator.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver subclass which receives playlist-related updates from
 * the playlist manager service.
 *
 */
public class Podcast14625$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast14625 activity;
    
    public Podcast14625$PlaylistManagerReceiver(Podcast14625 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;

        action = intent.getAction();

        if ("com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, because afterwards the comparison
            // would be made against the new playlist. A bound service with no playlist counts as
            // using this one.
            boolean playing;
            
            // Check whether the service uses the current playlist:
            playing = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode playOrder = activity.getPlaybackOrder();
            // The manager passes the result through its static playlist field, not through the
            // broadcast extras.
            Playlist loadedPlaylist = Podcast14625_PlaylistManager.getPlaylist();
            
            if (loadedPlaylist != null) {
                // Repeat is reset to OFF here, whatever REPEAT_MODE value the screen has stored in
                // its preferences.
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playOrder);
                activity.applyPlaylistToService(activity.playlist);
                
                // Creates the adapter on the first load or swaps the new playlist into the
                // existing one, then restores the saved scroll position.
                activity.restoreListState(activity.getListView());
                // A freshly loaded playlist is written straight back. The expanded branch below
                // does not save, because the EXPAND request already asks the manager to save after
                // expanding.
                activity.savePlaylist();
                
                // Only a service that was using the screen's old playlist, or none, is switched to
                // the new one; a service playing some other playlist keeps it.
                if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                
                // Rebuilds the options menu so items such as go to current track follow the new
                // playlist.
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be used, so the screen builds one from its resource arrays;
            // the result arrives later as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playing;

            // Check whether the service uses the current playlist:
            playing = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode playOrder = activity.getPlaybackOrder();
            Playlist expandedPlaylist = Podcast14625_PlaylistManager.getPlaylist();
            
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(playOrder);
                activity.applyPlaylistToService(activity.playlist);
                
                activity.restoreListState(activity.getListView());
                
                if (playing) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                
                activity.invalidateOptionsMenu();
            }

            // Runs even when the manager returned no playlist, so a null result still ends the
            // refresh indicator.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.mivorio.dev510348.app502658.Podcast14625.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusCode;
            
            statusCode = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS");
            if (statusCode != null) {
                PlaylistStatus status;
                
                // valueOf throws IllegalArgumentException for a status name that PlaylistStatus
                // does not define.
                status = PlaylistStatus.valueOf(statusCode);
                
                switch (status) {
                    // Only an expansion failure changes the screen; every other error status is
                    // ignored here.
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
