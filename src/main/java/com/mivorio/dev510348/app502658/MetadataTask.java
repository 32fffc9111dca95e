/*
 * AsyncTask that reads tag metadata from the first asset file descriptor on a background thread
 * and reports the result to a listener on the main thread unless the task was cancelled.
 * doInBackground delegates to extractMetadata, which returns either a built TrackMetadata or the
 * empty one when the descriptor is null or reading fails; onPostExecute delivers that value.
 */
package com.mivorio.dev510348.app502658;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask implements CancellableTask {
    private TrackMetadataListener callback;

    public MetadataTask(TrackMetadataListener callback) {
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return extractMetadata((AssetFileDescriptor[]) objArr);
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener on cancel means a late result is never delivered.
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        TrackMetadata track = (TrackMetadata) obj;
        if (!isCancelled() && this.callback != null) {
            this.callback.onTrackMetadata(track);
        }
    }

    private static TrackMetadata extractMetadata(AssetFileDescriptor... params) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // A null first descriptor skips extraction and yields the empty result.
        if (params[0] != null) {
            try {
                AssetFileDescriptor firstDescriptor = params[0];
                mmr.setDataSource(firstDescriptor.getFileDescriptor(), firstDescriptor.getStartOffset(), firstDescriptor.getLength());
                // The artist falls back to the album artist tag when the artist tag is null; every
                // other field takes the retriever's string as it is, which may be null.
                return new TrackMetadataBuilder().title(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).artist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).album(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).year(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).duration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).genre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            } finally {
                try { mmr.release(); } catch (java.io.IOException e) { } // release throws since SDK 29
            }
        }
        return TrackMetadata.empty();
    }
}
