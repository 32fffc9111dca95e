/*
 * Opens the Podcast14593 track-info dialog with only the item's title and description, every other
 * field blank. It removes dialog 3 and clears pending and current lookup state before filling
 * fields, then marks the dialog shown and opens dialog 2.
 */
package com.mivorio.dev510348.app502658;

final class ShowInfoRunnable implements Runnable {
        final Podcast14593 podcast;
        final AudioItem item;

        ShowInfoRunnable(Podcast14593 podcast, AudioItem item) {
            this.podcast = podcast;
            this.item = item;
        }

        @Override
        public final void run() {
            podcast.removeDialog(3);
            Podcast14593.cancelPendingTrackInfoTasks(podcast);
            Podcast14593.clearTrackInfoTask(podcast);

            podcast.trackInfoDescription = item.getDescription();
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
            podcast.trackInfoShoutcast = "";
            podcast.trackInfoTitle = item.getTitle();

            Podcast14593.resetTrackInfoScroll(podcast);
            podcast.showingTrackInfo = true;
            
            podcast.showDialog(2);
        }
    }
