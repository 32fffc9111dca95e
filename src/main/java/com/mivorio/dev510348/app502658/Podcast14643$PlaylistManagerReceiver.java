/*
 * Applies playlist manager results to the list activity. A loaded or expanded playlist replaces
 * the activity's playlist and takes repeat OFF and the current shuffle mode. It is then synced
 * into AudioService, the list is rebound and the options menu is rebuilt; a loaded playlist is
 * also saved again. When no saved copy loaded, the activity requests an expansion instead. An
 * ERROR_EXPANDING status stops the refresh spinner, and PLAYLIST_SAVED needs no action.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14643$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast14643 activity;

    public Podcast14643$PlaylistManagerReceiver(Podcast14643 mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean updateAudioService = true;
        String broadcastName = intent.getAction();
        if ("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(broadcastName)) {
            // updateAudioService stays true only when a service is bound and either holds no
            // playlist yet or holds the same playlist. For example, a bound service with a null
            // playlist keeps it true, so the new list is pushed to it below. A service on another
            // playlist sets it false and is left alone.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                updateAudioService = false;
            }
            RepeatMode repeatMode = Podcast14643.defaultRepeatMode();
            // The shuffle mode is read before the playlist is replaced. The old playlist's mode
            // carries over, or the service's, or SEQUENTIAL when neither exists.
            ShuffleMode shuffleMode = activity.currentShuffleMode();
            // The manager hands its result over through a static current playlist, and a null
            // result leaves the activity's playlist and list unchanged.
            Playlist newPlaylist = Podcast14643_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                // The service's current track index is carried onto the new object before the
                // adapter is rebound, so the playing row stays marked.
                Podcast14643.syncAudioServicePlaylist(activity, activity.playlist);
                Podcast14643.refreshListAdapter(activity, activity.getListView());
                activity.savePlaylist();
                if (updateAudioService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                Podcast14643.isAutoPlayOnLoadEnabled();
                Podcast14643.isSeekBarEnabled();
                Podcast14643.shouldAutoPlay();
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(broadcastName)) {
            activity.expandPlaylist();
        } else if ("com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(broadcastName)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                updateAudioService = false;
            }
            RepeatMode repeatMode = Podcast14643.defaultRepeatMode();
            ShuffleMode shuffleMode = activity.currentShuffleMode();
            Playlist newPlaylist = Podcast14643_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                Podcast14643.syncAudioServicePlaylist(activity, activity.playlist);
                Podcast14643.refreshListAdapter(activity, activity.getListView());
                if (updateAudioService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                Podcast14643.shouldAutoPlay();
                activity.invalidateOptionsMenu();
            }
            // This runs whether or not a playlist came back, so the spinner always stops after an
            // expanded broadcast.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(broadcastName)
                && "com.mivorio.dev510348.app502658.Podcast14643.PlaylistManager.broadcast.ERROR".equals(broadcastName)) {
            String statusString = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException if the STATUS extra is not the name of a
                // PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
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
