/*
 * Handles replies from the playlist manager service for the Podcast14591 screen. A loaded or
 * expanded playlist is taken from the manager's static slot and becomes the activity's playlist.
 * It then gets the repeat and shuffle modes, is attached to the audio service and is shown in the
 * list. The service's playlist is also replaced when the service has none or already plays this
 * list. A missing saved playlist triggers an expansion, and an expansion error clears the refresh
 * indicator.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14591$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Podcast14591 activity;

  public Podcast14591$PlaylistManagerReceiver(Podcast14591 podcast)
  {
    activity = podcast;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Hand the new playlist to the service if it has none or already plays this one
      boolean updateService = !(activity.audioService == null
          || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

      RepeatMode repeatMode = RepeatMode.OFF;
      // getShuffleMode still sees the old activity.playlist at this point, so the shuffle mode
      // carries over from the list being replaced. Repeat is always reset to OFF.
      ShuffleMode playOrder = activity.getShuffleMode();
      Playlist loadedPlaylist = Podcast14591_PlaylistManager.getPlaylist();
      if (loadedPlaylist != null) {
        // The manager hands the playlist over through a static field, not the intent. A null there
        // leaves the current playlist, menu and service untouched.
        activity.playlist = loadedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setShuffleMode(playOrder);
        activity.attachPlaylist(activity.playlist);
        activity.restoreListState(activity.getListView());
        // A loaded playlist is written back through the manager right away. The EXPANDED branch
        // below does not do this, because expandPlaylist already asks the manager to save after
        // expanding.
        activity.savePlaylist();
        if (updateService)
        {
          // audioService is non-null here because updateService can only be true when it is.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.syncPlaylist();
        }
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the "go to current track"
        // item reflects the new list.
        activity.invalidateOptionsMenu();
      }
    } else if ("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // With no saved playlist, the list is rebuilt from the resource arrays through the manager.
      activity.expandPlaylist();
      
    } else if ("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      boolean updateService = !(activity.audioService == null
          || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

      RepeatMode repeatMode = RepeatMode.OFF;
      ShuffleMode playOrder = activity.getShuffleMode();
      Playlist expandedPlaylist = Podcast14591_PlaylistManager.getPlaylist();
      if (expandedPlaylist != null) {
        activity.playlist = expandedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setShuffleMode(playOrder);
        activity.attachPlaylist(activity.playlist);
        activity.restoreListState(activity.getListView());
        if (updateService)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.syncPlaylist();
        }
        activity.invalidateOptionsMenu();
      }
      // The indicator is hidden even when the manager returned no playlist, so a failed expansion
      // does not leave it spinning.
      activity.hideRefreshIndicator();
      
    } else if ("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      // Nothing to update
    } else if ("com.mivorio.dev510348.app502658.Podcast14591.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusName = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS");
      if (statusName == null) return;
      // valueOf throws IllegalArgumentException for a status name that is not a PlaylistStatus
      // constant. Only ERROR_EXPANDING leads to any action.
      PlaylistStatus status = PlaylistStatus.valueOf(statusName);
      switch (status)
      {
      case ERROR_EXPANDING:
    	  activity.hideRefreshIndicator();
        return;
      default:
        break;
      }
    }
  }
}
