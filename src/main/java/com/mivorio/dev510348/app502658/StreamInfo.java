package com.mivorio.dev510348.app502658;

/**
 * What a stream's status page tells: the seven comma-separated fields of a SHOUTcast 7.html page
 * (current listeners, status, peak, max, unique listeners, bitrate, song title) and the stream it
 * was fetched for.
 */
public final class StreamInfo {
    private static final StreamInfo EMPTY = new StreamInfo("", 0, 0, 0, 0, 0, 0, "");

    private final String streamUrl;
    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamInfo(String streamUrl, int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.streamUrl = streamUrl;
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * The one result for a page that could not be read or parsed; callers compare against it.
     */
    public static StreamInfo empty() {
        return EMPTY;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getStatus() {
        return status;
    }

    public boolean isOnline() {
        return status != 0;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getSongTitle() {
        return songTitle;
    }
}
