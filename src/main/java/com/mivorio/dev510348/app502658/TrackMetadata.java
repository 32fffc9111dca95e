package com.mivorio.dev510348.app502658;

/**
 * Tags read from an audio file (some screens call it CacheInfo), and the file they were read from.
 */
public final class TrackMetadata {
    private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;
    final String url;

    TrackMetadata(TrackMetadataBuilder builder) {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
        duration = builder.duration;
        genre = builder.genre;
        url = builder.url;
    }

    /**
     * The one result for a file whose tags could not be read; callers compare against it.
     */
    public static TrackMetadata empty() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getGenre() {
        return genre;
    }

    public String getUrl() {
        return url;
    }
}
