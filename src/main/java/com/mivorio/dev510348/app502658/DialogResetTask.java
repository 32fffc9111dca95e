/*
 * Fallback for track info: closes dialog 3, drops the pending item and task, fills the info fields
 * with only the item's title and description, then shows dialog 2 scrolled to the top.
 */
package com.mivorio.dev510348.app502658;

final class DialogResetTask implements Runnable {
	final Podcast14650 podcast;
	final AudioItem item;
	
	DialogResetTask(Podcast14650 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	public void run() {
		// Close loader dialog
		podcast.removeDialog(3);
		podcast.pendingTrackItem = null;
		
		podcast.trackInfoTask = null;
		
		// Show just the item data
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
