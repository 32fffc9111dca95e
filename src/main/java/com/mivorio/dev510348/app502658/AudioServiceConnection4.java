package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links Podcast14626_Episode to the AudioService, then either pushes the activity's playlist to
 * the service or adopts the service's own.
 */
final class AudioServiceConnection4 implements ServiceConnection {
    AudioServiceConnection4(Podcast14626_Episode _activity) {
        activity = _activity;
    }

    final Podcast14626_Episode activity;

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // cast the IBinder and get the AudioService instance
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioService = (AudioService) binder.getService();
        // A null service leaves serviceBound unset and skips all setup.
        if (activity.audioService != null) {
            activity.serviceBound = true;
            activity.updateSeekBar();
            if (activity.playlist != null) {
                // A playlist is available to the activity, but the service may or may not have it.
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // There is no playlist, or there is one, but it is empty.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                } else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                    // use the service playlist to keep states in sync
                    activity.playlist = servicePlaylist;
                } else if (servicePlaylist.getState() != PlaybackState.Preparing && servicePlaylist.getState() != PlaybackState.Playing && servicePlaylist.getState() != PlaybackState.Paused) {
                    // A different non-empty service playlist is replaced only when it is not
                    // preparing, playing or paused, so active playback is never cut off here.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.invalidateOptionsMenu();
                // When the service is paused on this activity's track, matched both by index and
                // by item, the screen takes its Paused display: the blink stops, as the receiver
                // and onStart do for Paused. Playback itself stays paused.
                if (activity.audioService != null && activity.playlist.getCurrentIndex() == activity.currentTrackIndex && activity.audioService.getState() == PlaybackState.Paused) {
                    AudioItem track = activity.playlist.getCurrentItem();
                    if (track != null && AudioItem.isSameTrack(track, activity.audioService.getCurrentItem())) {
                        activity.stopProgressUpdates();
                    }
                }
            } else {
                // There isn't one in the activity; take the service's if it belongs to this class.
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                // The service playlist is taken only when it is non-empty, the mode is 2, and its
                // owner is this class, either by full class name or by an owner name contained in
                // it.
                if (servicePlaylist != null && servicePlaylist.size() > 0 && activity.audioService.getMode() == 2) {
                    String thisClass = activity.getClass().getName();
                    if (thisClass.equals(servicePlaylist.getOwnerClassName()) || thisClass.contains(servicePlaylist.getOwnerName())) {
                        activity.playlist = servicePlaylist;
                        // After adopting it, the activity selects the service's current index.
                        activity.showTrack(activity.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        activity.serviceBound = false;
        // Dropping the reference makes later null checks skip the service.
        activity.audioService = null;
    }
}
