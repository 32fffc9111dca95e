/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's playlist and takes the current shuffle mode with repeat off. When the audio
 * service holds an equal playlist, the new one inherits the track the service is on and its
 * playback state before the service receives it; then the list is rebound and the options menu
 * rebuilt. A failed load asks for an expansion instead, and an expansion result or expansion error
 * ends the refresh progress. The new playlist is not carried in the intent but read from the
 * manager's static current playlist.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver that receives information about playlist load/save events.
 */
public class Podcast14592$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast14592 podcast;

    public Podcast14592$PlaylistManagerReceiver(final Podcast14592 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();

        if ("com.mivorio.dev510348.app502658.Podcast14592.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
            // Worked out before the swap, against the old playlist: true when the service holds no
            // playlist or one equal to it, so the new playlist is pushed to the service again
            // further down.
            boolean currentPlaylistIsPlaying = (null != podcast.audioService
                    && (null == podcast.audioService.getPlaylist() || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)));
            // Repeat is reset to off on every load, while shuffle comes from getShuffleMode.
            RepeatMode oldRepeatMode = RepeatMode.OFF;
            ShuffleMode oldShuffleMode = podcast.getShuffleMode();

            final Playlist loadedPlaylist = Podcast14592_PlaylistManager.getCurrentPlaylist();
            if (null != loadedPlaylist) {
                podcast.playlist = loadedPlaylist;
                podcast.playlist.setRepeatMode(oldRepeatMode);
                podcast.playlist.setShuffleMode(oldShuffleMode);

                // Update the player service with the newly loaded playlist
                if (null != podcast.audioService && null != loadedPlaylist) {
                    final Playlist oldPlaylist;
                    oldPlaylist = podcast.audioService.getPlaylist();
                    boolean updateService = true;

                    // With no playlist in the service nothing is carried over and updateService
                    // stays true, so the service simply receives the loaded playlist.
                    if (oldPlaylist != null) {
                        // When the service already holds this very object there is nothing to
                        // match; only the playback state is copied.
                        if (oldPlaylist != podcast.playlist) {
                            // Only an equal playlist shares its tracks with the loaded one; when
                            // the service holds a different playlist, updateService turns false
                            // and the service keeps playing its own.
                            if (oldPlaylist.isSamePlaylist(loadedPlaylist)) {
                                // Try and find the old track in the new playlist
                                int currentTrack = oldPlaylist.getCurrentIndex();
                                final AudioItem currentItem;
                                currentItem = (currentTrack != -1 ? oldPlaylist.getItem(currentTrack) : null);
                                // The old index is kept when the old playlist's item there is the
                                // service's current item. Otherwise the service's current item is
                                // looked up by URI in the loaded list: if it sits at index 5, the
                                // index becomes 5. A lookup that finds nothing gives -1, which
                                // fails isValidIndex, so the loaded list keeps the index it was
                                // loaded with.
                                if (currentTrack == -1 || !AudioItem.isSameTrack(currentItem, podcast.audioService.getCurrentItem())) {
                                    final AudioItem audioItem = podcast.audioService.getCurrentItem();
                                    if (null != audioItem) {
                                        currentTrack = loadedPlaylist.indexOfUri(audioItem.getUri());
                                        if (currentTrack == -1) {
                                            currentTrack = loadedPlaylist.indexOfUri(audioItem.getUri());
                                        }
                                    } else {
                                        currentTrack = -1;
                                    }
                                }

                                if (loadedPlaylist.isValidIndex(currentTrack)) {
                                    loadedPlaylist.setCurrentIndex(currentTrack);
                                }
                            } else {
                                updateService = false;
                            }
                        }

                        if (updateService) {
                            // The service's playback state is copied onto the new object so the
                            // rows show the real state of the player.
                            loadedPlaylist.setPlaybackState(podcast.audioService.getState());
                        }
                    }

                    if (updateService) {
                        podcast.audioService.setPlaylist(loadedPlaylist);
                        podcast.audioService.syncPlaylist();
                    }
                }

                podcast.bindListAdapter(podcast.getListView());
                // Only the load path saves here; every expansion started by the activity already
                // asks the manager to save afterwards.
                podcast.savePlaylist();

                // When the service was on the old copy of this playlist, or had none at all, it is
                // given the activity's playlist once more and synchronised.
                if (currentPlaylistIsPlaying) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.syncPlaylist();
                }

                // The options menu is rebuilt so the refresh and go-to-current-track items match
                // the new playlist.
                podcast.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev510348.app502658.Podcast14592.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
            // No stored playlist could be used, so the tracks are rebuilt from the resource
            // arrays; expandPlaylist also turns on the refresh progress.
            podcast.expandPlaylist();
        } else if ("com.mivorio.dev510348.app502658.Podcast14592.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
            boolean currentPlaylistIsPlaying = (null != podcast.audioService
                    && (null == podcast.audioService.getPlaylist() || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)));
            RepeatMode oldRepeatMode = RepeatMode.OFF;
            ShuffleMode oldShuffleMode = podcast.getShuffleMode();

            final Playlist loadedPlaylist = Podcast14592_PlaylistManager.getCurrentPlaylist();
            // Same steps as for a loaded playlist, but without saving.
            if (loadedPlaylist != null) {
                podcast.playlist = loadedPlaylist;
                podcast.playlist.setRepeatMode(oldRepeatMode);
                podcast.playlist.setShuffleMode(oldShuffleMode);

                // Update the player service with the newly loaded playlist
                if (null != podcast.audioService && null != loadedPlaylist) {
                    final Playlist oldPlaylist;
                    oldPlaylist = podcast.audioService.getPlaylist();
                    boolean updateService = true;

                    if (oldPlaylist != null) {
                        if (oldPlaylist != podcast.playlist) {
                            if (oldPlaylist.isSamePlaylist(loadedPlaylist)) {
                                // Try and find the old track in the new playlist
                                int currentTrack = oldPlaylist.getCurrentIndex();
                                final AudioItem currentItem;
                                currentItem = (currentTrack != -1 ? oldPlaylist.getItem(currentTrack) : null);
                                if (currentTrack == -1 || !AudioItem.isSameTrack(currentItem, podcast.audioService.getCurrentItem())) {
                                    final AudioItem audioItem = podcast.audioService.getCurrentItem();
                                    if (null != audioItem) {
                                        currentTrack = loadedPlaylist.indexOfUri(audioItem.getUri());
                                        if (currentTrack == -1) {
                                            currentTrack = loadedPlaylist.indexOfUri(audioItem.getUri());
                                        }
                                    } else {
                                        currentTrack = -1;
                                    }
                                }

                                if (loadedPlaylist.isValidIndex(currentTrack)) {
                                    loadedPlaylist.setCurrentIndex(currentTrack);
                                }
                            } else {
                                updateService = false;
                            }
                        }

                        if (updateService) {
                            loadedPlaylist.setPlaybackState(podcast.audioService.getState());
                        }
                    }

                    if (updateService) {
                        podcast.audioService.setPlaylist(loadedPlaylist);
                        podcast.audioService.syncPlaylist();
                    }
                }

                podcast.bindListAdapter(podcast.getListView());

                if (currentPlaylistIsPlaying) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.syncPlaylist();
                }

                podcast.invalidateOptionsMenu();
            }

            // Runs even when the manager returns no playlist, so the refresh progress never stays
            // on after an expansion result.
            podcast.hideRefreshProgress();
        } else if ("com.mivorio.dev510348.app502658.Podcast14592.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
            // Get the reason for the error to take appropriate action
            final String statusText;
            statusText = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws IllegalArgumentException for a name outside PlaylistStatus. Only
                // an expansion error hides the progress; every other status is ignored.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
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
