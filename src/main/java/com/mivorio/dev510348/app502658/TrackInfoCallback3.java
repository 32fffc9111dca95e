package com.mivorio.dev510348.app502658;

/**
 * Shows the track info dialog once the track metadata has been loaded.
 */
final class TrackInfoCallback3 implements TrackMetadataListener {
	final Podcast14650 podcast;
	final AudioItem item;

	TrackInfoCallback3(Podcast14650 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	public void onTrackMetadata(TrackMetadata metadata) {
		// Close loader dialog
		podcast.removeDialog(3);
		podcast.pendingTrackItem = null;
		
		// Get track metadata from the returned object
		podcast.trackInfoTitle = item.getTitle();
		// Null metadata leaves artist, album and year empty rather than showing values from an
		// earlier track.
		if (metadata != null) {
			podcast.trackInfoArtist = metadata.getArtist();
			podcast.trackInfoAlbum = metadata.getAlbum();
			podcast.trackInfoYear = metadata.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
			
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		
		// The dialog is filled before showDialog(2), so it opens with the new values.
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoTask = null;
		podcast.showDialog(2);
	}
}
