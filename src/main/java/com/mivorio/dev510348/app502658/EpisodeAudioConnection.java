package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the audio service and reconciles its playlist with whatever the
 * service already holds.
 */
final class EpisodeAudioConnection implements ServiceConnection {
	final Podcast14650_Episode episode;
	
	EpisodeAudioConnection(Podcast14650_Episode episode_) {
		episode = episode_;
	}

	@SuppressWarnings("unchecked")
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The binder is cast unchecked, so a binder of another type throws ClassCastException
		// here.
		episode.audioService = ((ServiceBinder<AudioService>) service)
				.getService();

		if (episode.audioService != null) {
			// Service connection established
			episode.serviceBound = true;

			episode.refreshPlaybackUi();

			if (episode.playlist != null) {
				// Check if a playlist is already active in the service,
				// which may be the case when we came back from another
				// activity
				final Playlist serviceList = episode.audioService
						.getPlaylist();

				// An absent or empty service playlist is replaced by ours, and playback starts at
				// once.
				if (serviceList == null || serviceList.size() == 0) {
					// No playlist in service
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.syncPlaylist();
				} else if (episode.playlist.isSamePlaylist(serviceList)) {
					// Playlist is already running in service
					episode.playlist = serviceList;
				} else {
					// Different playlist is in the service
					final PlaybackState playbackState = serviceList
							.getState();
					// A different playlist that is preparing, playing or paused is left untouched,
					// so this screen never cuts into it.
					if (playbackState != PlaybackState.Preparing
							&& playbackState != PlaybackState.Playing
							&& playbackState != PlaybackState.Paused) {
						// The other playlist is idle, so the service can be
						// reused
						episode.audioService
								.setPlaylist(episode.playlist);
						episode.audioService.syncPlaylist();
					}
				}

				// Update options menu
				episode.invalidateOptionsMenu();

				// Check if the service still plays our track
				if (episode.audioService != null
						&& episode.playlist.getCurrentIndex() == episode.currentTrackIndex) {
					// Same track, check if our track is paused in
					// service, then we need to update the seekbar
					if (episode.audioService.state == PlaybackState.Paused) {
						final AudioItem serviceItem = episode.audioService
								.getCurrentItem();
						final AudioItem ourItem = episode.playlist
								.getCurrentItem();
						if (ourItem != null && AudioItem.isSameTrack(ourItem, serviceItem)) {
							// Our item is paused in service, run position
							// update on seekbar
							episode.startBlinking();
						}
					}
				}
			} else {
				// No playlist has been passed in intent
				final Playlist serviceList = episode.audioService
						.getPlaylist();
				// Without an intent playlist, the service's list is adopted only when it is
				// non-empty and the service state is 2.
				if (serviceList != null && serviceList.size() > 0
						&& episode.audioService.getMode() == 2) {
					// A playlist is active in the service: check if of same
					// type as this activity
					final String activityClass = episode.getClass().getName();
					// Ownership matches either on the exact class name or when the name contains
					// the owner pattern.
					if (activityClass.equals(serviceList.getOwnerClassName())
							|| activityClass.contains(serviceList
									.getOwnerName())) {
						// Playlist is running, coordinate with the service
						episode.playlist = serviceList;
						episode.showTrack(episode.playlist
								.getCurrentIndex());
					}
				}
			}
		}
	}

	public void onServiceDisconnected(ComponentName arg0) {
		// Disassociate from service
		episode.serviceBound = false;
		// The seek listener and updaters test audioService for null, so clearing it keeps them
		// away from the lost service.
		episode.audioService = null;
	}
}
