package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from a screen's four track arrays (files, titles, descriptions, types). A
 * track of type FEED is fetched and expanded into the episodes of its RSS feed.
 */
public final class PlaylistBuilder {
    final Context context;
    String id;
    String name = "";
    String folder = "";
    String detailActivity;
    PlaylistKind kind = PlaylistKind.MANUAL;
    PlaylistTrigger trigger = PlaylistTrigger.MANUAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private String[] files = new String[0];
    private String[] titles;
    private String[] descriptions;
    private String[] types;
    volatile TaskState state = TaskState.PENDING;

    public PlaylistBuilder(Context context) {
        this.context = context;
    }

    /**
     * The playlist managers' expander: builds the playlist of this id and name from its track
     * arrays on the manager's worker thread, and may be cancelled from the main thread.
     */
    public PlaylistBuilder(String id, String name) {
        this(null);
        this.id = id;
        this.name = name;
    }

    public synchronized void cancel() {
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public PlaylistBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public PlaylistBuilder setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    /**
     * The four track arrays by resource id, as the screens ship them.
     */
    public PlaylistBuilder setTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesId), res.getStringArray(titlesId),
                res.getStringArray(descriptionsId), res.getStringArray(typesId));
    }

    /**
     * The four track arrays themselves, as the playlist manager reads them to expand a playlist.
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    public PlaylistBuilder setTrigger(PlaylistTrigger trigger) {
        this.trigger = trigger;
        return this;
    }

    public PlaylistBuilder setKind(PlaylistKind kind) {
        this.kind = kind;
        return this;
    }

    public PlaylistBuilder setShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistBuilder setDetailActivity(String detailActivity) {
        this.detailActivity = detailActivity;
        return this;
    }

    /**
     * Fetches feeds on the calling thread, so a playlist with a feed is built off the main thread
     * (the playlist manager does). Null when a feed cannot be read, or once cancelled.
     */
    public Playlist build() {
        synchronized (this) {
            if (state == TaskState.PENDING) {
                state = TaskState.RUNNING;
            }
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < files.length; i++) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            SourceType type = SourceType.valueOf(types[i].trim().toUpperCase());
            if (type == SourceType.FEED) {
                try {
                    expandFeed(files[i], items);
                } catch (IOException | XmlPullParserException | RuntimeException e) {
                    return null;
                }
            } else {
                AudioItemBuilder item = new AudioItemBuilder();
                item.url = files[i];
                item.title = titles[i];
                item.description = descriptions[i];
                item.sourceType = type;
                items.add(item.build());
            }
        }
        if (state == TaskState.RUNNING) {
            state = TaskState.FINISHED;
        }
        return new Playlist(this, items);
    }

    /**
     * Adds one item for each feed entry that has an enclosure, in feed order.
     */
    private static void expandFeed(String feedUrl, List<AudioItem> items) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            InputStream in = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            AudioItemBuilder item = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("item".equals(tag)) {
                        item = new AudioItemBuilder();
                        item.source = feedUrl;
                    } else if (item != null && "title".equals(tag)) {
                        item.title = XmlParsingUtils.readText(parser);
                    } else if (item != null && "description".equals(tag)) {
                        item.description = XmlParsingUtils.readText(parser);
                    } else if (item != null && "pubDate".equals(tag)) {
                        item.date = XmlParsingUtils.readText(parser);
                    } else if (item != null && "enclosure".equals(tag)) {
                        item.url = XmlParsingUtils.getAttribute(parser, "url");
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(tag) && item != null) {
                    if (item.url.length() > 0) {
                        items.add(item.build());
                    }
                    item = null;
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
