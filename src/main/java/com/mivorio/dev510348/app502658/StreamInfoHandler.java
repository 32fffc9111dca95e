/*
 * Takes stream information for an item and fills the podcast screen's track info fields, closing
 * dialog 3 first and showing dialog 2 last. A null or empty result gives only the item title.
 * Otherwise the song title follows the item title after a blank line, and a status summary is
 * built.
 */
package com.mivorio.dev510348.app502658;

final class StreamInfoHandler implements StreamInfoListener {
	final Podcast14622 podcast;
	final AudioItem item;
	
	StreamInfoHandler(Podcast14622 r, AudioItem ai) {
		podcast = r;
		item = ai;
	}
	
	public final void onStreamInfo(StreamInfo info) {
		podcast.removeDialog(3);
		podcast.releaseInfoTask();
		// The empty check compares references, so it matches only the very instance that
		// StreamInfo.empty() returns.
		if ((info == null) || (info == StreamInfo.empty())) {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		} else {
			String newline = System.getProperty("line.separator");
			
			String shoutcastTitle = info.getSongTitle();
			if (shoutcastTitle.length() > 0) {
				podcast.trackInfoTitle = item.getTitle() + newline + newline + shoutcastTitle;				
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}

			StringBuilder sb = new StringBuilder();
			
			int status = info.getStatus();
			// Any nonzero status counts as online.
			String statusText = podcast.getString((status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline);
			sb.append(statusText);
			sb.append(newline);

			int listeners = info.getCurrentListeners();
			// The current-listeners line pairs the current count with the unique-listener count.
			int maxListeners = info.getUniqueListeners();
			String pairListeners = podcast.getString(R.string.metadata_current_listeners, listeners, maxListeners);
			sb.append(pairListeners);
			sb.append(newline);
			
			int peakListeners = info.getPeakListeners();
			String strPeakListeners = podcast.getString(R.string.metadata_peak_listeners, peakListeners);
			sb.append(strPeakListeners);
			sb.append(newline);
			
			int maxConnections = info.getMaxListeners();
			String strMaxListeners = podcast.getString(R.string.metadata_max_listeners, maxConnections);
			sb.append(strMaxListeners);
			sb.append(newline);
			
			int bitRate = info.getBitrate();
			String strBiteRate = podcast.getString(R.string.metadata_bitrate, bitRate);
			sb.append(strBiteRate);

			// The summary is five lines joined by the system line separator, with no separator
			// after the bitrate.
			podcast.trackInfoShoutcast = sb.toString();
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.resetTrackInfoScroll();
		podcast.showingTrackInfo = true;
		podcast.clearTrackInfoItem();
		podcast.showDialog(2);
	}
}
