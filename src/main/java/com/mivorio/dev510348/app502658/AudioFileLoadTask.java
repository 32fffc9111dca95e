/*
 * Runs MediaMetadataRetriever on the given path off the main thread and builds a TrackMetadata
 * from its title, artist, album, year, duration and genre tags plus the path itself. An artist tag
 * that is missing falls back to the album artist. Any runtime failure, such as an unreadable
 * source, yields TrackMetadata.empty() instead of an error. Cancelling drops the callback, so no
 * result reaches it.
 */
package com.mivorio.dev510348.app502658;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of an audio file, by path or by http URL, in the background and hands them to
 * the callback on the main thread.
 */
public final class AudioFileLoadTask extends AsyncTask implements CancellableTask {
    private TrackMetadataListener callback;

    public AudioFileLoadTask(TrackMetadataListener callback) {
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Only the first parameter is used, and it must be a non-null String.
        String path = (String) params[0];
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                // http and https addresses use the overload that takes request headers, here none;
                // anything else is opened as a local path.
                mmr.setDataSource(path, new HashMap<String, String>());
            } else {
                mmr.setDataSource(path);
            }
            // The same keys as MetadataTask reads from an asset.
            return new TrackMetadataBuilder().title(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .album(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).year(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).duration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).url(path).build();
        } catch (RuntimeException e) {
            return TrackMetadata.empty();
        } finally {
            try {
                // Freed in finally so the retriever's native resources go on success and failure
                // alike; an error while releasing is ignored.
                mmr.release();
            } catch (java.io.IOException | RuntimeException e) {
                // nothing left to free
            }
        }
    }

    @Override
    protected final void onCancelled() {
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // Checked again here because a cancel can arrive after doInBackground returned.
        if (!isCancelled() && this.callback != null) {
            this.callback.onTrackMetadata((TrackMetadata) obj);
        }
    }
}
