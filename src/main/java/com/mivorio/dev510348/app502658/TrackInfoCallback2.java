/*
 * Fills the Podcast14627 track-info fields from an item and its fetched metadata, clears the
 * pending fetch, removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev510348.app502658;

final class TrackInfoCallback2 implements TrackMetadataListener {
	final AudioItem item;
	final Podcast14627 podcast;

	TrackInfoCallback2(Podcast14627 podcast2, AudioItem audioItem) {
		this.podcast = podcast2;
		this.item = audioItem;
	}

	@Override
	public final void onTrackMetadata(TrackMetadata cacheInfo) {
		this.podcast.removeDialog(3);
		this.podcast.trackInfoItem = null;
		this.podcast.trackInfoTitle = this.item.getTitle();
		// Null metadata leaves artist, album and year as empty strings rather than null.
		if (cacheInfo != null) {
			this.podcast.trackInfoArtist = cacheInfo.getArtist();
			this.podcast.trackInfoAlbum = cacheInfo.getAlbum();
			this.podcast.trackInfoYear = cacheInfo.getYear();
		} else {
			this.podcast.trackInfoArtist = "";
			this.podcast.trackInfoAlbum = "";
			this.podcast.trackInfoYear = "";
		}
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		// The scroll offset resets to 0, so the new text opens at the top.
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.fetchTask = null;
		this.podcast.showDialog(2);
	}
}
