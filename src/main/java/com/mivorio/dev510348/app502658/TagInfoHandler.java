/*
 * Fills the podcast screen's track info from an item's tag metadata, closing dialog 3 and then
 * showing dialog 2; a null result leaves artist, album and year empty. Title and description
 * always come from the item, and the stream text is cleared.
 */
package com.mivorio.dev510348.app502658;

final class TagInfoHandler implements TrackMetadataListener {
	final Podcast14622 podcast;
	final AudioItem item;
	
	TagInfoHandler(Podcast14622 r, AudioItem ai) {
		podcast = r;
		item = ai;
	}
	
	public final void onTrackMetadata(TrackMetadata info) {
		podcast.removeDialog(3);
		podcast.releaseInfoTask();
		podcast.trackInfoTitle = item.getTitle();
		if (info != null) {
			podcast.trackInfoArtist = info.getArtist();
			podcast.trackInfoAlbum = info.getAlbum();
			podcast.trackInfoYear = info.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.resetTrackInfoScroll();
		podcast.showingTrackInfo = true;
		podcast.clearTrackInfoItem();
		podcast.showDialog(2);
	}
}
