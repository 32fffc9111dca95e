/*
 * Applies playlist manager results to the podcast list screen. After a load or an expansion it
 * takes the manager's current playlist, sets repeat to off and the activity's shuffle mode, passes
 * it to the audio service, rebuilds the list adapter and refreshes the options menu; a loaded
 * playlist is also saved again. A not-loaded result starts an expansion, and an expansion result
 * or expansion error hides the refresh spinner. The isPlaying check is taken before the activity's
 * playlist is replaced, so it compares the service's playlist with the old one.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for Playlist Manager broadcasts
 */
public class Podcast14648$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Owning activity whose playlist, services and menu are updated.
     */
    final Podcast14648 podcast;
    public Podcast14648$PlaylistManagerReceiver(Podcast14648 paramPodcast14648)
    {
        super();
        podcast = paramPodcast14648;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev510348.app502658.Podcast14648.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            //Check if audio service is playing from list we changed
            boolean isPlaying;
            // A service without a playlist counts as playing ours, while a missing service counts
            // as not playing.
            if (podcast.audioService != null) {
                isPlaying = podcast.audioService.getPlaylist() == null
                        || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist);
            } else {
                isPlaying = false;
            }

            RepeatMode repeatMode = RepeatMode.OFF;

            ShuffleMode shuffleMode = podcast.getShuffleMode();

            // The manager keeps the result in a static slot; when it is null the activity keeps
            // its old playlist and the menu is not refreshed.
            Playlist playlist = Podcast14648_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                podcast.playlist = playlist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);

                //Hand the new playlist to the audio service if it is related to the loaded playlist
                podcast.updateAudioServicePlaylist(podcast.playlist);

                // Creates the adapter on first use, otherwise swaps in the new playlist and cache
                // store, and then restores the saved scroll position.
                podcast.updateListAdapter(podcast.getListView());

                //Save the playlist
                podcast.savePlaylist();

                // An idle service, or one that was playing the old list, gets the new playlist
                // even when updateAudioServicePlaylist left it alone.
                if (isPlaying) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.syncPlaylist();
                }

                //Refresh menu if necessary
                podcast.invalidateOptionsMenu();
            }

        } else if ("com.mivorio.dev510348.app502658.Podcast14648.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            //Initiate playlist expansion
            podcast.expandPlaylist();

        } else if ("com.mivorio.dev510348.app502658.Podcast14648.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            //Check if audio service is playing from list we changed
            boolean isPlaying;
            // Same check as for a loaded playlist, taken before the replacement.
            if (podcast.audioService != null) {
                isPlaying = podcast.audioService.getPlaylist() == null
                        || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist);
            } else {
                isPlaying = false;
            }

            RepeatMode repeatMode = RepeatMode.OFF;

            ShuffleMode shuffleMode = podcast.getShuffleMode();

            Playlist playlist = Podcast14648_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                podcast.playlist = playlist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);

                //Hand the new playlist to the audio service if it is related to the expanded playlist
                podcast.updateAudioServicePlaylist(podcast.playlist);

                podcast.updateListAdapter(podcast.getListView());

                // No save is requested here, since expandPlaylist asks the manager to save after
                // expanding.
                if (isPlaying) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.syncPlaylist();
                }

                //Refresh menu if necessary
                podcast.invalidateOptionsMenu();
            }

            //Hide refresh progress
            podcast.hideRefreshProgress();

        } else if ("com.mivorio.dev510348.app502658.Podcast14648.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            //Nothing to do

        } else if ("com.mivorio.dev510348.app502658.Podcast14648.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status travels as an enum constant name.
            String statusName = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws IllegalArgumentException for a name that matches no
                // PlaylistStatus constant, so the sender must use exact names.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                //Stop refresh
                switch (status) {
                    // Only an expansion failure ends the refresh spinner; other errors leave it
                    // running.
                    case ERROR_EXPANDING:
                        podcast.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
