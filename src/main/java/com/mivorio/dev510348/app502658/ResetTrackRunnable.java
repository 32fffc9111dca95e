/*
 * Removes dialog 3, releases the info task and shows dialog 2 with only the item's title and
 * description. Artist, album, year and stream text are blanked, and the scroll is reset.
 */
package com.mivorio.dev510348.app502658;

final class ResetTrackRunnable implements Runnable {
	final Podcast14622 podcast;
	final AudioItem item;
	
	ResetTrackRunnable(Podcast14622 r, AudioItem ai) {
		podcast = r;
		item = ai;
	}
	
	public final void run() {
		podcast.removeDialog(3);
		podcast.releaseInfoTask();
		podcast.clearTrackInfoItem();
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.resetTrackInfoScroll();
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
