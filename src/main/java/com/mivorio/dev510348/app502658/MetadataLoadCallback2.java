/*
 * Receives stream info for an item and shows it. Dialog 3 is closed, the info fields are filled,
 * the task reference is cleared, and dialog 2 is shown scrolled to the top.
 */
package com.mivorio.dev510348.app502658;

final class MetadataLoadCallback2 implements StreamInfoListener {
	final Podcast14650 podcast;
	final AudioItem item;
	
	MetadataLoadCallback2(Podcast14650 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	public void onStreamInfo(StreamInfo info) {
		// Close loader dialog
		podcast.removeDialog(3);
		podcast.pendingTrackItem = null;
		
		// Update dialog with new data
		if (info != null && info != StreamInfo.empty()) {
			final String newLine = System.getProperty("line.separator");
			
			// A non-empty song title goes after a blank line, so a title Show with the song Song
			// reads Show, an empty line, then Song.
			if (info.getSongTitle().length() > 0) {
				podcast.trackInfoTitle = item.getTitle() + newLine + newLine
						+ info.getSongTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			// Any nonzero status reads online and zero reads offline. Five lines follow, joined by
			// the platform line separator: status, current and unique listeners, peak, max, and
			// bitrate.
			podcast.trackInfoShoutcast = (info.getStatus() != 0 ? podcast
					.getString(R.string.metadata_status_online) : podcast
					.getString(R.string.metadata_status_offline))
					+ newLine
					+ podcast.getString(R.string.metadata_current_listeners,
							info.getCurrentListeners(),
							info.getUniqueListeners())
					+ newLine
					+ podcast.getString(R.string.metadata_peak_listeners,
							info.getPeakListeners())
					+ newLine
					+ podcast.getString(R.string.metadata_max_listeners,
							info.getMaxListeners())
					+ newLine
					+ podcast.getString(R.string.metadata_bitrate,
							info.getBitrate());
		} else {
			// Just set item description
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		podcast.trackInfoAlbum = "";
		podcast.trackInfoArtist = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
	
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoTask = null;
		podcast.showDialog(2);
	}
}
