package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the player service, then shares, pushes or takes over a playlist.
 */
final class EpisodeServiceConnection implements ServiceConnection {
    final Podcast14624_Episode episode;

    EpisodeServiceConnection(Podcast14624_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        episode.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        // When the binder yields no service nothing else runs and playerBound is left unchanged.
        if (episode.audioService != null) {
            episode.playerBound = true;
            // The seek bar is synced before any playlist reconciliation.
            episode.syncSeekBar();

            // Determine whether the service is already active with a different
            // playlist than the one we're using.
            if (episode.playlist != null) {
                Playlist svc_playlist = episode.audioService.getPlaylist();
                // A missing or empty service playlist takes the local one. An equivalent one is
                // shared as the same object. A different one is replaced only when it is not
                // Preparing, Playing or Paused, so an active session is never cut off.
                if (svc_playlist == null || svc_playlist.size() == 0) {
                    // Service is new.  Associate with current playlist.
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.syncPlaylist();
                } else {
                    // Service is active.  Check if using an equivalent playlist.
                    if (episode.playlist.isSamePlaylist(svc_playlist)) {
                        // Both lists are the same, update to point to the same object
                        episode.playlist = svc_playlist;
                    } else if ((svc_playlist.getState() != PlaybackState.Preparing) && (svc_playlist.getState() != PlaybackState.Playing) && (svc_playlist.getState() != PlaybackState.Paused)) {
                        // Service playlist is not in use.  Push in the desired list.
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.syncPlaylist();
                    }
                }
                // The menu is refreshed after whichever playlist is kept.
                episode.invalidateOptionsMenu();

                // Keep the elapsed time display up to date when this track is paused in the service.
                if (episode.audioService != null) {
                    // The elapsed timer starts only when this screen's track is the playlist's
                    // current one, the service is paused, and the service's current item matches
                    // it.
                    if (episode.playlist.getCurrentIndex() == episode.currentTrackIndex) {
                        if (episode.audioService.state == PlaybackState.Paused) {
                            AudioItem current_track = episode.playlist.getCurrentItem();
                            if (current_track != null) {
                                if (AudioItem.isSameTrack(current_track, episode.audioService.getCurrentItem())) {
                                    episode.startElapsedTimer();
                                }
                            }
                        }
                    }
                }
            } else {
                // No playlist yet.  Take over the service's playlist if it belongs to this
                // activity and select its current track.
                Playlist svc_playlist = episode.audioService.getPlaylist();
                // Takeover needs a non-empty service playlist, load mode 2, and this activity's
                // class name either equal to the playlist's or containing its tag.
                if ((svc_playlist != null) && (svc_playlist.size() > 0)) {
                    if (episode.audioService.getMode() == 2) {
                        String episode_name = episode.getClass().getName();
                        if (episode_name.equals(svc_playlist.getOwnerClassName()) || episode_name.contains(svc_playlist.getOwnerName())) {
                            episode.playlist = svc_playlist;
                            Podcast14624_Episode.showTrack(episode, episode.playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // The reference is cleared so runnables and listeners, which all check for null, stop
        // using the service.
        episode.playerBound = false;
        episode.audioService = null;
    }
}
