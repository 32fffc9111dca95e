package com.mivorio.dev510348.app502658;

/**
 * Shows the info dialog with only the item's title and description.
 */
final class ResetDialogRunnable
        implements Runnable {
    final Podcast14644 podcast;
    final AudioItem item;

    ResetDialogRunnable(Podcast14644 paramPodcast14644, AudioItem paramAudioItem) {
        this.podcast = paramPodcast14644;
        this.item = paramAudioItem;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast14644.clearTrackInfoFields(this.podcast);
        // Runs before the fields are refilled, so it works from the cleared state.
        Podcast14644.updateTrackInfoDialog(this.podcast);
        this.podcast.infoTitle = this.item.getTitle();
        this.podcast.infoArtist = "";
        this.podcast.infoAlbum = "";
        this.podcast.infoYear = "";
        this.podcast.infoStatus = "";
        this.podcast.infoDescription = this.item.getDescription();
        Podcast14644.prepareTrackInfo(this.podcast);
        this.podcast.infoDialogShown = true;
        this.podcast.showDialog(2);
    }
}
