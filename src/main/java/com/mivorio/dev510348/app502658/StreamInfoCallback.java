/*
 * Receives stream information for an item, fills the Podcast14628 track-info fields, and then
 * shows dialog 2. With no information only the item title is used. Otherwise the song title is
 * added to the title, and a status block lists the online state, listener counts and bitrate,
 * joined by the platform line separator.
 */
package com.mivorio.dev510348.app502658;

final class StreamInfoCallback implements StreamInfoListener {
	final AudioItem item;
	final Podcast14628 podcast;

	StreamInfoCallback(Podcast14628 podcast2, AudioItem audioItem) {
		this.podcast = podcast2;
		this.item = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		this.podcast.removeDialog(3);
		this.podcast.trackInfoTask = null;
		// An empty StreamInfo is handled the same way as null.
		if (streamInfo == null || streamInfo == StreamInfo.empty()) {
			this.podcast.trackInfoTitle = this.item.getTitle();
			this.podcast.trackInfoShoutcast = "";
		} else {
			String property = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0) {
				// For example, item "News" and song "Intro" give "News", two line separators, then
				// "Intro".
				this.podcast.trackInfoTitle = this.item.getTitle() + property + property + streamInfo.getSongTitle();
			} else {
				this.podcast.trackInfoTitle = this.item.getTitle();
			}
			String info = "";
			// Any nonzero status counts as online.
			if (streamInfo.getStatus() != 0) {
				info = this.podcast.getString(R.string.metadata_status_online);
			} else {
				info = this.podcast.getString(R.string.metadata_status_offline);
			}
			info = new StringBuilder(String.valueOf(info)).append(property).append(this.podcast.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())})).append(property).append(this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())})).append(property).append(this.podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())})).append(property).append(this.podcast.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())})).toString();
			this.podcast.trackInfoShoutcast = info;
		}
		// Artist, album and year are cleared on both paths.
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.showingTrackInfo = true;
		// trackInfoItem is cleared and the dialog is shown last, after every field has been set.
		this.podcast.trackInfoItem = null;
		this.podcast.showDialog(2);
	}
}
