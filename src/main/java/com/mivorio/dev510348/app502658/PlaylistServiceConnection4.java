package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the playlist to the audio service once it is bound.
 */
final class PlaylistServiceConnection4 implements ServiceConnection {
	final Podcast14650 podcast;

	PlaylistServiceConnection4(Podcast14650 podcast_) {
		podcast = podcast_;
	}

	/**
	 * Called when the audio service connection is established
	 */
	@SuppressWarnings("unchecked")
	public void onServiceConnected(ComponentName className, IBinder service) {
		podcast.audioService = ((ServiceBinder<AudioService>) service)
				.getService();
		podcast.serviceBound = true;


		// Set the playlist in the service unless it already holds one
		if (podcast.playlist != null && podcast.audioService != null) {
			final Playlist serviceList = podcast.audioService
					.getPlaylist();
			// A different, non-empty service playlist is left as is. Only an empty list or a
			// matching one is acted on.
			if (serviceList == null || serviceList.size() == 0) {
				// No playlist in service
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.syncPlaylist();
				podcast.audioService.setPlayOrder(podcast.getPlaybackOrder());
			} else if (podcast.playlist.isSamePlaylist(serviceList)) {
				// Playlist is already running in service
				podcast.playlist = serviceList;
				podcast.audioService.syncPlaylist();
				podcast.audioService.setPlayOrder(podcast.getPlaybackOrder());
				podcast.getPlaybackOrder();
				// The adapter is pointed at the service's instance, so the list shows the same
				// object the service plays.
				final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(serviceList);
			}

			podcast.getPlaybackOrder();
			podcast.updateListAdapter(podcast.getListView());

			// Restore the list position if pending
			if (podcast.listRestorePending) {
				podcast.playTrack(0);
				podcast.listRestorePending = false;
			}
		}

		// Update options menu
		podcast.invalidateOptionsMenu();
	}

	/**
	 * Called when the connection is lost.
	 */
	public void onServiceDisconnected(ComponentName arg0) {
		// Not connected...
		podcast.serviceBound = false;
	}
}
