/*
 * Binds Podcast14623_Episode to the audio service, keeps its seek bar current and reconciles the
 * screen's playlist with the service's. A screen playlist goes to the service when the service has
 * none or an idle different one. Matching contents make the screen share the service's instance.
 * Without a screen playlist, the service's playlist is adopted and its current track shown when
 * getMode() is 2 and the owner fits this class. Disconnecting clears the bound flag and the
 * service.
 */
package com.mivorio.dev510348.app502658;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceConnection14623 implements ServiceConnection {
	final Podcast14623_Episode episode;
	
	EpisodeAudioServiceConnection14623(Podcast14623_Episode ep) {
		episode = ep;
	}
	
	public final void onServiceConnected(ComponentName className, IBinder service) {
		episode.audioService = (AudioService)((ServiceBinder)service).getService();
		if (episode.audioService != null) {
			episode.serviceBound = true;
			episode.updateSeekBar();
			if (episode.playlist != null) {
				Playlist other = episode.audioService.getPlaylist();
				// A null or empty service playlist is replaced by this screen's and synced.
				if ((other == null) || (other.size() == 0)) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.syncPlaylist();
				} else {
					// Equal contents: share the service's instance so later isSamePlaylist checks match.
					if (episode.playlist.isSamePlaylist(other)) {
						episode.playlist = other;
					} else {
						// A different list that is preparing, playing or paused is left running,
						// so the screen never interrupts playback started elsewhere.
						if ((other.getState() != PlaybackState.Preparing) && (other.getState() != PlaybackState.Playing) && (other.getState() != PlaybackState.Paused)) {
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.syncPlaylist();
						}
					}
				}
				episode.invalidateOptionsMenu();
				// After sharing the service's instance, getCurrentIndex reads the service's
				// position and is compared with this screen's currentTrack.
				if ((episode.audioService != null) && (episode.playlist.getCurrentIndex() == episode.currentTrack)) {
					// Paused on this screen's track: the time label starts blinking.
					if (episode.audioService.state == PlaybackState.Paused) {
						AudioItem item = episode.playlist.getCurrentItem();
						if ((item != null) && AudioItem.isSameTrack(item, episode.audioService.getCurrentItem())) {
							episode.startTimeBlink();
						}
					}
				}
			} else {
				Playlist serviceList = episode.audioService.getPlaylist();
				// Adoption needs a non-empty service playlist, getMode() returning 2, and an owner
				// match by exact class name or by the class name containing the owner name.
				if ((serviceList != null) && (serviceList.size() > 0) && (episode.audioService.getMode() == 2)) {
					String className2 = episode.getClass().getName();
					if (className2.equals(serviceList.getOwnerClassName()) || className2.contains(serviceList.getOwnerName())) {
						episode.playlist = serviceList;
						episode.showTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}
	
	public final void onServiceDisconnected(ComponentName arg0) {
		// Both fields are cleared, so later code treats the service as unbound.
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
