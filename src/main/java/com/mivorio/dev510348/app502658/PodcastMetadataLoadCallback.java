package com.mivorio.dev510348.app502658;

/**
 * Fills the info dialog from cache info: name, genre and URL. Listener lines stay blank.
 */
final class PodcastMetadataLoadCallback implements CacheCallback {
        final Podcast14593 podcast;
        final AudioItem item;

        PodcastMetadataLoadCallback(Podcast14593 podcast, AudioItem item) {
            this.podcast = podcast;
            this.item = item;
        }

        @Override
        public final void onCacheInfo(CacheInfo cache_info) {
            podcast.removeDialog(3);
            Podcast14593.clearDialogState(podcast);

            podcast.descriptionText = item.getDescription();

            if (cache_info != null) {
                podcast.nameText = cache_info.getName();
                podcast.genreText = cache_info.getGenre();
                podcast.urlText = cache_info.getUrl();
            } else {
                podcast.nameText = "";
                podcast.genreText = "";
                podcast.urlText = "";
            }

            podcast.listenersText = "";
            podcast.titleText = item.getTitle();

            Podcast14593.populateDialog(podcast);
            podcast.dialogShown = true;
            Podcast14593.updateDialogView(podcast);

            podcast.showDialog(2);
        }
    }
