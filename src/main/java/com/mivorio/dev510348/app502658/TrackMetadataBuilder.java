/*
 * A fluent builder for TrackMetadata. Each setter stores one field and returns this same builder
 * so calls chain, and build() copies the current values into a new TrackMetadata.
 */
package com.mivorio.dev510348.app502658;

public final class TrackMetadataBuilder {
    /**
     * Fields never set stay null; a builder with none set is what TrackMetadata.empty() is built
     * from.
     */
    String title;
    String artist;
    String album;
    String year;
    String duration;
    String genre;
    String url;

    public TrackMetadataBuilder title(String title) {
        this.title = title;
        return this;
    }

    public TrackMetadataBuilder artist(String artist) {
        this.artist = artist;
        return this;
    }

    public TrackMetadataBuilder album(String album) {
        this.album = album;
        return this;
    }

    public TrackMetadataBuilder year(String year) {
        this.year = year;
        return this;
    }

    public TrackMetadataBuilder duration(String duration) {
        this.duration = duration;
        return this;
    }

    public TrackMetadataBuilder genre(String genre) {
        this.genre = genre;
        return this;
    }

    public TrackMetadataBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * The constructor copies each field, so the builder can go on changing without affecting
     * metadata already built.
     */
    public TrackMetadata build() {
        return new TrackMetadata(this);
    }
}
