/*
 * Mutable holder for AudioItem fields; build passes the builder itself to AudioItem's constructor.
 */
package com.mivorio.dev510348.app502658;

public final class AudioItemBuilder {
    String title;
    String url;
    String artist;
    SourceType sourceType;
    String source;
    String album;
    String artwork;
    String description;
    String date;
    int duration;

    /**
     * Every string starts empty rather than null, the source type starts as URI and the duration
     * starts at zero.
     */
    public AudioItemBuilder() {
        title = "";
        url = "";
        artist = "";
        album = "";
        artwork = "";
        source = "";
        description = "";
        date = "";
        sourceType = SourceType.URI;
        duration = 0;
    }

    /**
     * Copies each field of item, so item must not be null; callers then change one field and
     * rebuild.
     */
    public AudioItemBuilder(AudioItem item) {
        title = item.title;
        url = item.url;
        artist = item.artist;
        sourceType = item.sourceType;
        source = item.source;
        album = item.album;
        artwork = item.artwork;
        description = item.description;
        date = item.date;
        duration = item.duration;
    }

    public AudioItem build() {
        return new AudioItem(this, (byte) 0);
    }
}
