/*
 * Shows the track info dialog using only the AudioItem's own title and description, with artist,
 * album, year and stream fields empty, after closing dialog 3 and clearing the pending task and
 * item.
 */
package com.mivorio.dev510348.app502658;

final class PodcastReadyRunnable implements Runnable {
    PodcastReadyRunnable(Podcast14626 _podcast, AudioItem _trackInfo) {
        podcast = _podcast;
        trackInfo = _trackInfo;
    }

    final Podcast14626 podcast;
    final AudioItem trackInfo;

    @Override
    public void run() {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.trackInfoTask = null;
        // set the item in the dialog
        podcast.trackInfoTitle = trackInfo.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = trackInfo.getDescription();
        // Reset so PodcastScrollRunnable2 opens the dialog scrolled to the top.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
