/*
 * Shows the track-info fields for one item using only its own title and description. It removes
 * dialog 3, clears the pending fetch, blanks the other fields and opens dialog 2 with
 * showingTrackInfo set.
 */
package com.mivorio.dev510348.app502658;

final class PlaylistLoadRunnable implements Runnable {
	final AudioItem item;
	final Podcast14627 podcast;

	PlaylistLoadRunnable(Podcast14627 podcast2, AudioItem audioItem) {
		this.podcast = podcast2;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		this.podcast.trackInfoItem = null;
		this.podcast.fetchTask = null;
		this.podcast.trackInfoTitle = this.item.getTitle();
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		// The scroll offset resets to 0, so the new text is not shown at an old position.
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
	}
}
