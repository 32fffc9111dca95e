package com.mivorio.dev510348.app502658;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Reads a saved audio cache from the app's files (FILENAME) and answers LOADED with the map in
 * AUDIO_CACHE, or ERROR. A file not saved yet gives an empty cache.
 */
public class AudioCacheLoader extends IntentService {
    public static final String EXTRA_FILENAME = "com.mivorio.dev510348.app502658.extra.FILENAME";
    public static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev510348.app502658.extra.AUDIO_CACHE";
    public static final String ACTION_LOADED = "com.mivorio.dev510348.app502658.AudioCacheLoader.broadcast.LOADED";
    public static final String ACTION_ERROR = "com.mivorio.dev510348.app502658.AudioCacheLoader.broadcast.ERROR";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        Intent reply = new Intent(ACTION_LOADED);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(EXTRA_FILENAME, filename);
        Parcel parcel = Parcel.obtain();
        try {
            AudioCacheMap cache = new AudioCacheMap();
            File file = getFileStreamPath(filename);
            if (file.exists()) {
                ByteArrayInputStream in = StorageChecker.readFileStream(file.getPath(), 0);
                byte[] data = new byte[in.available()];
                in.read(data, 0, data.length);
                parcel.unmarshall(data, 0, data.length);
                parcel.setDataPosition(0);
                cache = new AudioCacheMap(parcel, (byte) 0);
            }
            reply.putExtra(EXTRA_AUDIO_CACHE, cache);
        } catch (Exception e) {
            // An unreadable or damaged file (readFileStream passes its IOException on undeclared)
            reply.setAction(ACTION_ERROR);
        } finally {
            parcel.recycle();
        }
        sendBroadcast(reply);
    }
}
