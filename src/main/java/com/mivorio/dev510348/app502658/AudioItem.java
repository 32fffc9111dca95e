package com.mivorio.dev510348.app502658;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist, handed between the screens and AudioService in intents. Built with
 * AudioItemBuilder; getUri is the address it plays from (a file, an asset path, a stream).
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String title;
    final String url;
    final String artist;
    final SourceType sourceType;
    final String source;
    final String album;
    final String artwork;
    final String description;
    final String date;
    final int duration;

    AudioItem(AudioItemBuilder builder, byte b) {
        title = builder.title;
        url = builder.url;
        artist = builder.artist;
        sourceType = builder.sourceType;
        source = builder.source;
        album = builder.album;
        artwork = builder.artwork;
        description = builder.description;
        date = builder.date;
        duration = builder.duration;
    }

    AudioItem(Parcel in, byte b) {
        title = in.readString();
        url = in.readString();
        artist = in.readString();
        sourceType = SourceType.valueOf(in.readString());
        source = in.readString();
        album = in.readString();
        artwork = in.readString();
        description = in.readString();
        date = in.readString();
        duration = in.readInt();
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Two items are the same track when both are null, or both play from the same address.
     */
    public static boolean isSameTrack(AudioItem a, AudioItem b) {
        return a == null ? b == null : b != null && a.url.equals(b.url);
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return url;
    }

    public SourceType getSource() {
        return sourceType;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The last path segment of the address, e.g. "ep1.mp3" for "http://host/feed/ep1.mp3".
     */
    public String getFilename() {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    public boolean isRemote() {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * Remote files can be downloaded into the cache; live streams and assets cannot.
     */
    public boolean isDownloadable() {
        return isRemote() && !sourceType.isLiveStream();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(artist);
        dest.writeString(sourceType.name());
        dest.writeString(source);
        dest.writeString(album);
        dest.writeString(artwork);
        dest.writeString(description);
        dest.writeString(date);
        dest.writeInt(duration);
    }
}
