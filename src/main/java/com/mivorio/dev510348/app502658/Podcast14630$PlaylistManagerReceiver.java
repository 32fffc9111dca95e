/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist
 * replaces the activity's playlist, takes the activity's shuffle mode with repeat off, is
 * reconciled with the audio service through syncServicePlaylist, and is shown in the list. A
 * failed load falls back to expanding the playlist from resources, and an expansion error only
 * hides the refresh spinner. The new playlist is read from the manager's static current playlist,
 * not from the intent.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14630$PlaylistManagerReceiver extends BroadcastReceiver {	
	final Podcast14630 podcast;
	
	public Podcast14630$PlaylistManagerReceiver(Podcast14630 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev510348.app502658.Podcast14630.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// autoRestart is worked out from the old playlist before it is replaced, so it says
			// whether the service was on the list being swapped out; a service with no playlist
			// also takes the new one, and an unbound service never does.
			boolean autoRestart = false;

			// Hand the new playlist to the service unless it is playing another playlist.
			if (podcast.audioService != null) {
				if (podcast.audioService.getPlaylist() != null) {
					autoRestart = podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist);
				}
				else {
					autoRestart = true;
				}
			}
			
			// Repeat is reset to OFF here, but syncServicePlaylist below copies the service's
			// repeat mode onto the playlist whenever the service already has one.
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
			
			shuffleMode = podcast.getShuffleMode();
			
			// A null result leaves the old playlist in place and skips the list refresh, save and
			// menu update.
			Playlist loadedPlaylist = Podcast14630_PlaylistManager.getCurrentPlaylist();
			
			if (loadedPlaylist != null) {
				podcast.playlist = loadedPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);

				// Ensure the new playlist contains the current audio track.
				podcast.syncServicePlaylist(podcast.playlist);

	    		podcast.refreshListAdapter(podcast.getListView());
	    		// Only this path saves; the expand path does not, because expandPlaylist asks the
	    		// manager to save after expanding.
	    		podcast.savePlaylist();
				
				if (autoRestart) {
					// autoRestart is only true when audioService was non-null above.
					podcast.audioService.setPlaylist(podcast.playlist);											
					podcast.audioService.syncPlaylist();
				}
				
				// Rebuilds the options menu so the refresh and go-to-current-track items match the
				// new playlist.
				podcast.invalidateOptionsMenu();	    		
	    	}
		}
		else if ("com.mivorio.dev510348.app502658.Podcast14630.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved copy, the playlist is rebuilt from resources instead; its
			// result comes back as PLAYLIST_EXPANDED or ERROR.
			podcast.expandPlaylist();
		}
		else if ("com.mivorio.dev510348.app502658.Podcast14630.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean autoRestart = false;
			
			if (podcast.audioService != null) {
				if (podcast.audioService.getPlaylist() != null) {
					autoRestart = podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist);
				}
				else {
					autoRestart = true;
				}
			}
			
			RepeatMode repeatMode;
			ShuffleMode shuffleMode;
			
			repeatMode = RepeatMode.OFF;
			shuffleMode = podcast.getShuffleMode();
			
			Playlist expandedPlaylist = Podcast14630_PlaylistManager.getCurrentPlaylist();
			
			if (expandedPlaylist != null) {
	    		podcast.playlist = expandedPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				
				// Ensure the new playlist contains the current audio track.
				podcast.syncServicePlaylist(podcast.playlist);
	    		
	    		podcast.refreshListAdapter(podcast.getListView());
				
				if (autoRestart) {
					podcast.audioService.setPlaylist(podcast.playlist);											
					podcast.audioService.syncPlaylist();
				}
				
				podcast.invalidateOptionsMenu();	    		
	    	}
			
			// The spinner shown by expandPlaylist is hidden even when no playlist came back.
			podcast.hideRefreshProgress();
		}
		else if ("com.mivorio.dev510348.app502658.Podcast14630.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.mivorio.dev510348.app502658.Podcast14630.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException for a name the enum does not contain.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				// Only an expansion error needs handling here, since expansion is the request that
				// showed the refresh spinner.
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
