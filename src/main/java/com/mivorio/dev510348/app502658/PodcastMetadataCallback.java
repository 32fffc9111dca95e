/*
 * Shows stream metadata for a track in the Podcast14593 track-info dialog. It closes the progress
 * dialog, cancels pending lookups, fills the podcast's trackInfo fields from the item and the
 * stream info, marks the dialog shown and opens dialog 2; artist, album and year are always blank
 * here.
 */
package com.mivorio.dev510348.app502658;

final class PodcastMetadataCallback implements StreamInfoListener {
        final Podcast14593 podcast;
        final AudioItem item;

        PodcastMetadataCallback(Podcast14593 podcast, AudioItem item) {
            this.podcast = podcast;
            this.item = item;
        }

        @Override
        public final void onStreamInfo(StreamInfo stream_info) {
            podcast.removeDialog(3);
            Podcast14593.cancelPendingTrackInfoTasks(podcast);

            // A null result and the empty stream info are handled alike: the item's description
            // alone, and no server text.
            if (stream_info == null || stream_info == StreamInfo.empty()) {
                podcast.trackInfoDescription = item.getDescription();
                podcast.trackInfoShoutcast = "";
            } else {
                String sep = System.getProperty("line.separator");

                // A song title is added after a blank line; description "News" and title "Song"
                // give News, two separators, then Song.
                if (stream_info.getSongTitle().length() > 0) {
                    podcast.trackInfoDescription = item.getDescription() + sep + sep + stream_info.getSongTitle();
                } else {
                    podcast.trackInfoDescription = item.getDescription();
                }

                int status = stream_info.getStatus();
                int currentListeners = stream_info.getCurrentListeners();
                int maxListeners = stream_info.getUniqueListeners();
                int peakListeners = stream_info.getPeakListeners();
                int configuredListeners = stream_info.getMaxListeners();
                int bitrate = stream_info.getBitrate();

                StringBuilder builder = new StringBuilder();
                // Any nonzero status reads as online; each following line comes from a format
                // string fed the stream values.
                builder.append(status != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline));
                builder.append(sep);
                // The listener line takes the getCurrentListeners and getUniqueListeners values,
                // in that order.
                builder.append(podcast.getString(R.string.metadata_current_listeners, currentListeners, maxListeners));
                builder.append(sep);
                builder.append(podcast.getString(R.string.metadata_peak_listeners, peakListeners));
                builder.append(sep);
                builder.append(podcast.getString(R.string.metadata_max_listeners, configuredListeners));
                builder.append(sep);
                builder.append(podcast.getString(R.string.metadata_bitrate, bitrate));
                podcast.trackInfoShoutcast = builder.toString();
            }

            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
            podcast.trackInfoTitle = item.getTitle();

            Podcast14593.resetTrackInfoScroll(podcast);
            // showingTrackInfo stays true until the dialog's OK or cancel listener clears it.
            podcast.showingTrackInfo = true;
            // The task reference is cleared only after the fields are set and before the dialog
            // opens.
            Podcast14593.clearTrackInfoTask(podcast);

            podcast.showDialog(2);
        }
    }
