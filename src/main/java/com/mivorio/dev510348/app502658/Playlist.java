package com.mivorio.dev510348.app502658;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks a screen hands to AudioService, with the current track, the repeat mode, the play
 * order and the playback state of the current track. Built with PlaylistBuilder.
 */
public final class Playlist {
    final String id;
    final String name;
    final String folder;
    final List<AudioItem> items;
    final PlaylistKind kind;
    final PlaylistTrigger trigger;
    final String detailActivity;
    private final List<Integer> order = new ArrayList<Integer>();
    private int currentIndex;
    private RepeatMode repeatMode;
    private ShuffleMode shuffleMode;
    private PlaybackState state = PlaybackState.Stopped;

    Playlist(PlaylistBuilder builder, List<AudioItem> items) {
        id = builder.id != null ? builder.id : builder.name;
        name = builder.name;
        folder = builder.folder;
        kind = builder.kind;
        trigger = builder.trigger;
        detailActivity = builder.detailActivity;
        repeatMode = builder.repeatMode;
        this.items = items;
        currentIndex = items.isEmpty() ? -1 : 0;
        setShuffleMode(builder.shuffleMode);
    }

    /**
     * True when any of the track types names a feed, which must be fetched and expanded into its
     * episodes before the playlist can play.
     */
    public static boolean isExpandable(Context context, int trackTypesId, int filesId) {
        String[] types = context.getResources().getStringArray(trackTypesId);
        String[] files = context.getResources().getStringArray(filesId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (SourceType.FEED.name().equalsIgnoreCase(types[i].trim())) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFolder() {
        return folder;
    }

    /**
     * The episode screen that shows this playlist's tracks (its class name), or null.
     */
    public String getOwnerClassName() {
        return detailActivity;
    }

    /**
     * The screen that owns the playlist: its name up to the first '/', e.g. "Podcast14591" for
     * "Podcast14591/podcast_playlist_...".
     */
    public String getOwnerName() {
        int slash = name.indexOf('/');
        return slash >= 0 ? name.substring(0, slash) : name;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getUri(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        if (isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public String getCurrentTitle() {
        AudioItem item = getCurrentItem();
        return item != null ? item.getTitle() : null;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    /**
     * Deals a new play order: the track order, or for SHUFFLE a random one that starts at the
     * current track, so every track plays once before the order ends.
     */
    public void setShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
        order.clear();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            Collections.shuffle(order);
            if (isValidIndex(currentIndex)) {
                order.remove(Integer.valueOf(currentIndex));
                order.add(0, currentIndex);
            }
        }
    }

    public PlaybackState getState() {
        return state;
    }

    public void setPlaybackState(PlaybackState state) {
        this.state = state;
    }

    /**
     * Moves to the next track in the play order. A completed track repeats under ONE_TRACK; past
     * the last track a completion stops (false) under OFF, and anything else wraps to the first.
     */
    public boolean moveToNext(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        int position = order.indexOf(currentIndex) + 1;
        if (position >= order.size()) {
            if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.OFF) {
                return false;
            }
            position = 0;
        }
        currentIndex = order.get(position);
        return true;
    }

    /**
     * Moves to the previous track in the play order, wrapping from the first to the last.
     */
    public boolean moveToPrevious() {
        if (items.isEmpty()) {
            return false;
        }
        int position = order.indexOf(currentIndex) - 1;
        currentIndex = order.get(position < 0 ? order.size() - 1 : position);
        return true;
    }

    /**
     * The same playlist: the same id and the same tracks in the same order, whatever instance.
     */
    public boolean isSamePlaylist(Playlist other) {
        if (other == null || !id.equals(other.id) || items.size() != other.items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!AudioItem.isSameTrack(items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether this playlist carries the given id (the id the audio service reports for its own).
     */
    public boolean hasId(String playlistId) {
        return id.equals(playlistId);
    }
}
