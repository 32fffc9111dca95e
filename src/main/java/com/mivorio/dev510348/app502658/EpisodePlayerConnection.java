/*
 * Connects the Podcast14593 episode screen to the audio player service and reconciles the two
 * playlists. With a local playlist, the service receives it when empty or idle, or the screen
 * adopts the service's instance when both describe the same playlist; the timer restarts if the
 * player is paused on this track. With no local playlist, the screen can take over the service's
 * playlist when that playlist names this class as owner.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlayerConnection implements ServiceConnection {
        final Podcast14593_Episode episode;

        EpisodePlayerConnection(Podcast14593_Episode episode) {
            this.episode = episode;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            episode.audioService = (AudioService) ((ServiceBinder) service).getService();
            // A null service leaves serviceBound unchanged and skips all reconciliation.
            if (episode.audioService != null) {
                episode.serviceBound = true;
                episode.setupPlaybackUi();

                if (episode.playlist != null) {
                    Playlist service_playlist = episode.audioService.getPlaylist();
                    if (service_playlist == null || service_playlist.size() == 0) {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.syncPlaylist();
                    } else {
                        if (episode.playlist.isSamePlaylist(service_playlist)) {
                            // Adopting the service's instance makes later index and state reads on
                            // either side refer to one object.
                            episode.playlist = service_playlist;
                        } else {
                            // A service that is preparing, playing or paused keeps its own
                            // playlist; only an idle one is replaced.
                            if (service_playlist.getState() == PlaybackState.Preparing ||
                                    service_playlist.getState() == PlaybackState.Playing ||
                                    service_playlist.getState() == PlaybackState.Paused) {
                            } else {
                                episode.audioService.setPlaylist(episode.playlist);
                                episode.audioService.syncPlaylist();
                            }
                        }
                    }

                    episode.invalidateOptionsMenu();
                    // The timer starts only when the player is paused at this screen's index and
                    // holds the same item.
                    if (episode.audioService != null &&
                            episode.playlist.getCurrentIndex() == episode.currentTrack &&
                            episode.audioService.state == PlaybackState.Paused) {
                        AudioItem item = episode.playlist.getCurrentItem();
                        if (item != null && AudioItem.isSameTrack(item, episode.audioService.getCurrentItem())) {
                            episode.startTimer();
                        }
                    }
                } else {
                    Playlist service_playlist = episode.audioService.getPlaylist();
                    if (service_playlist != null && service_playlist.size() > 0) {
                        // Takeover needs service mode 2 and an owner match, by full class name or
                        // by the owner name appearing in it; the screen then selects the
                        // playlist's current index.
                        if (episode.audioService.getMode() == 2) {
							String this_class = episode.getClass().getName();
							if (this_class.equals(service_playlist.getOwnerClassName()) ||
									this_class.contains(service_playlist.getOwnerName())) {
								episode.playlist = service_playlist;
								Podcast14593_Episode.selectTrack(episode, episode.playlist.getCurrentIndex());
							}
                        }
                    }
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            episode.serviceBound = false;
            episode.audioService = null;
        }
    }
