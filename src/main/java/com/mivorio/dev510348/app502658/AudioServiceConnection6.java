/*
 * Connects an episode screen to the playback service. If the screen has its own playlist, it
 * either adopts the service's matching playlist or hands its own playlist to the service and
 * starts it; it then refreshes the menu and resumes this episode if the service is paused on it.
 * If the screen has no playlist, it may adopt the service's playlist and select the service's
 * current index. Disconnect clears the service reference and the bound flag.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6
  implements ServiceConnection
{
  final Podcast14644_Episode episode;
  
  AudioServiceConnection6(Podcast14644_Episode episode)
  {
    this.episode = episode;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    // audioServiceBound is set only when getService returns non-null; a null service leaves the
    // flag and the screen unchanged.
    this.episode.audioService = (AudioService)((ServiceBinder)service).getService();
    if (this.episode.audioService != null)
    {
      this.episode.audioServiceBound = true;
      this.episode.updatePlaybackState();
      if (this.episode.playlist != null)
      {
        Playlist playlistPlaying = this.episode.audioService.getPlaylist();
        if ((playlistPlaying != null) && (playlistPlaying.size() != 0))
        {
          if (this.episode.playlist.matches(playlistPlaying))
          {
            // Replacing the screen's playlist with the service's instance means both refer to one
            // object from here on.
            this.episode.playlist = playlistPlaying;
          }
          else if ((playlistPlaying.getState() != PlaybackState.Preparing) && (playlistPlaying.getState() != PlaybackState.Playing) && (playlistPlaying.getState() != PlaybackState.Paused))
          {
            // Reached only when the playlists differ and the service's list is not Preparing,
            // Playing or Paused, so another playlist that is in use is not replaced.
            this.episode.audioService.setPlaylist(this.episode.playlist);
            this.episode.audioService.start();
          }
        }
        else
        {
          // A missing or empty service playlist is always replaced by this screen's playlist, and
          // playback is started.
          this.episode.audioService.setPlaylist(this.episode.playlist);
          this.episode.audioService.start();
        }
        this.episode.invalidateOptionsMenu();
        // Resumes only when the playlist's index is this episode, the service is Paused, and the
        // current items match by isSameItem.
        if ((this.episode.audioService != null) && (this.episode.playlist.getIndex() == this.episode.episodeIndex) && (this.episode.audioService.playbackState == PlaybackState.Paused))
        {
          AudioItem audioItem = this.episode.playlist.getCurrentItem();
          if ((audioItem != null) && (audioItem.isSameItem(this.episode.audioService.getCurrentItem()))) {
            this.episode.resumePlayback();
          }
        }
      }
      else
      {
        // Take over the service's playlist if it was started from this screen
        Playlist activePlaylist = this.episode.audioService.getPlaylist();
        if ((activePlaylist != null) && (activePlaylist.size() > 0) && (this.episode.audioService.getState() == 2))
        {
          String currentTitle = this.episode.getClass().getName();
          // The owner check compares this screen's class name with the playlist's owner name
          // exactly, or looks for the owner suffix as a substring of it.
          if ((currentTitle.equals(activePlaylist.getOwnerName())) || (currentTitle.contains(activePlaylist.getOwnerSuffix())))
          {
            this.episode.playlist = activePlaylist;
            // selectEpisode is given the adopted playlist's current index, so the screen moves to
            // the item the service is on.
            Podcast14644_Episode.selectEpisode(this.episode, this.episode.playlist.getIndex());
          }
        }
      }
    }
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.episode.audioServiceBound = false;
    this.episode.audioService = null;
  }
}
