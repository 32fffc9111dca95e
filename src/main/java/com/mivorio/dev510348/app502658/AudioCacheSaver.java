/*
 * Takes the cache from the intent, writes it into a Parcel and stores the parcel's marshalled
 * bytes in a private app file, replacing earlier contents, for AudioCacheLoader to unmarshall
 * later. The reply carries the file name in both outcomes, so receivers can tell which list it is
 * about.
 */
package com.mivorio.dev510348.app502658;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the audio cache it is given (AUDIO_CACHE) to the app's files under FILENAME and answers
 * SAVED, or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    public static final String EXTRA_FILENAME = "com.mivorio.dev510348.app502658.extra.FILENAME";
    public static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev510348.app502658.extra.AUDIO_CACHE";
    public static final String ACTION_SAVED = "com.mivorio.dev510348.app502658.AudioCacheSaver.broadcast.SAVED";
    public static final String ACTION_ERROR = "com.mivorio.dev510348.app502658.AudioCacheSaver.broadcast.ERROR";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
        Intent reply = new Intent(ACTION_SAVED);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(EXTRA_FILENAME, filename);
        Parcel parcel = Parcel.obtain();
        // The stream closes on every path; an IOException from opening, writing or closing turns
        // the reply into ERROR.
        try (FileOutputStream out = openFileOutput(filename, MODE_PRIVATE)) {
            cache.writeToParcel(parcel, 0);
            out.write(parcel.marshall());
        } catch (IOException e) {
            reply.setAction(ACTION_ERROR);
        } finally {
            // Recycled in finally so the pooled parcel goes back even when writing fails.
            parcel.recycle();
        }
        sendBroadcast(reply);
    }
}
