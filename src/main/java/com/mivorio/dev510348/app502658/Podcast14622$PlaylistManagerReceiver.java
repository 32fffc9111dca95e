/*
 * Applies the playlist manager's results to the episode list screen. A loaded or expanded playlist
 * replaces the screen's playlist, takes the screen's shuffle mode with repeat off, is handed to
 * the audio service and is shown. A failed load starts an expansion, and a failed expansion stops
 * the refresh spinner.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14622$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Podcast14622 podcast;

	public Podcast14622$PlaylistManagerReceiver(Podcast14622 host)
	{
		podcast = host;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
        String action = intent.getAction();

        if ("com.mivorio.dev510348.app502658.Podcast14622.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
        	// Computed before the swap from the old playlist. It is true when the bound service
        	// has no playlist or holds this screen's one, and only then is the new copy pushed to
        	// the service below.
        	boolean retune = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the assignment below, so the mode comes from the old playlist, or from
			// the service or SEQUENTIAL when there was none.
			ShuffleMode shuffleMode = podcast.getShuffleMode();

			Playlist newPlaylist = Podcast14622_PlaylistManager.getCurrentPlaylist();
	        if (newPlaylist != null)
	        {
	        	podcast.playlist = newPlaylist;
			    podcast.playlist.setRepeatMode(repeatMode);
			    podcast.playlist.setShuffleMode(shuffleMode);
	        	
	        	Podcast14622.applyPlaylistToService(podcast, podcast.playlist);

	        	podcast.refreshList(podcast.getListView());
	        	// The loaded playlist is written back through the manager. The expanded one is
	        	// not, because expandPlaylist asks the manager to save after expanding.
	        	podcast.savePlaylist();
	        	
				if (retune)
				{
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.syncPlaylist();
				}

	        	// Rebuilds the options menu so the go-to-current-track item is re-evaluated
	        	// against the new playlist.
	        	podcast.invalidateOptionsMenu();
	        }
        }
        else if ("com.mivorio.dev510348.app502658.Podcast14622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
    		// When no usable saved playlist exists, the playlist is built from the track arrays
    		// instead; expandPlaylist also shows the spinner.
    		podcast.expandPlaylist();
        }
        else if ("com.mivorio.dev510348.app502658.Podcast14622.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
        	boolean retune = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();

			Playlist newPlaylist = Podcast14622_PlaylistManager.getCurrentPlaylist();
	        if (newPlaylist != null)
	        {
	        	podcast.playlist = newPlaylist;
			    podcast.playlist.setRepeatMode(repeatMode);
			    podcast.playlist.setShuffleMode(shuffleMode);
	        	
	        	Podcast14622.applyPlaylistToService(podcast, podcast.playlist);

	        	podcast.refreshList(podcast.getListView());
				if (retune)
				{
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.syncPlaylist();
				}
	        	
	        	podcast.invalidateOptionsMenu();
	        }
        	// Runs even when no playlist came back, so the spinner always stops.
        	podcast.hideRefreshProgress();
        }
        else if ("com.mivorio.dev510348.app502658.Podcast14622.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        	// Not used here
        }
        else if ("com.mivorio.dev510348.app502658.Podcast14622.PlaylistManager.broadcast.ERROR".equals(action))
        {
        	String details = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS");
        	if (details != null)
        	{
            	// valueOf throws for a name outside PlaylistStatus. Only ERROR_EXPANDING is acted
            	// on; load and save errors change nothing on screen.
            	PlaylistStatus status = PlaylistStatus.valueOf(details);
            	switch (status)
            	{
	            	case ERROR_EXPANDING :
	            		podcast.hideRefreshProgress();
		        		break;
	            	default:
	            		break;
            	}
        	}
        }
	}
}
