/*
 * Applies playlist manager results to the activity. On LOADED or EXPANDED it takes the manager's
 * current playlist, sets repeat to OFF and applies the activity's shuffle order. It then pushes
 * that playlist to the service, rebuilds the list and refreshes the menu. LOADED also saves the
 * playlist, and EXPANDED also hides the refresh spinner. NOT_LOADED falls back to requesting an
 * expansion, and an ERROR whose status is ERROR_EXPANDING hides the spinner.
 */
package com.mivorio.dev510348.app502658;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast14649$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Podcast14649 activity;
	
	public Podcast14649$PlaylistManagerReceiver(Podcast14649 activity) {
		super();
		this.activity = activity;
		return;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev510348.app502658.Podcast14649.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// samePlaylist is computed before activity.playlist is replaced, so it compares the
			// service's list with the old one; a service holding no list counts as the same, and
			// no bound service counts as different.
			boolean samePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode mode = RepeatMode.OFF;
			ShuffleMode order = activity.getShuffleMode();

			Playlist oldList = Podcast14649_PlaylistManager.getCurrentPlaylist();
			// A null manager playlist leaves the activity's list, the service and the menu
			// untouched.
			if (oldList != null) {
				activity.playlist = oldList;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setShuffleMode(order);
				
				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				activity.savePlaylist();
				// Only a service that was on this playlist, or had none, gets the new list set
				// again and re-synced here.
				if (samePlaylist) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.syncPlaylist();
				}
				activity.invalidateOptionsMenu();
			}
	    }
	    else if ("com.mivorio.dev510348.app502658.Podcast14649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
	    }
	    else if ("com.mivorio.dev510348.app502658.Podcast14649.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	        boolean samePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode mode = RepeatMode.OFF;
			ShuffleMode order = activity.getShuffleMode();

			Playlist oldList = Podcast14649_PlaylistManager.getCurrentPlaylist();
			if (oldList != null) {
				activity.playlist = oldList;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setShuffleMode(order);
				
				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				if (samePlaylist) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.syncPlaylist();
				}
				activity.invalidateOptionsMenu();
			}
	        // The spinner is hidden even when the manager returned no playlist.
	        activity.hideRefreshProgress();
	    }
	    else if ("com.mivorio.dev510348.app502658.Podcast14649.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	        // Nothing to do...
	    }
	    else if ("com.mivorio.dev510348.app502658.Podcast14649.PlaylistManager.broadcast.ERROR".equals(action)) {
	        String statusName = intent.getStringExtra("com.mivorio.dev510348.app502658.PlaylistManager.extra.STATUS");
	        if (statusName != null) {
				// valueOf throws IllegalArgumentException for a STATUS name that is not a
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
	    		case ERROR_EXPANDING:
    				activity.hideRefreshProgress();
    				break;
    			default:
    				break;
	        	}
	        }
	    }
	    return;
	}
}
