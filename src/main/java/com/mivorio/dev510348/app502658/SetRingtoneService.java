/*
 * Each request runs on the IntentService worker thread, one at a time. onHandleIntent opens the
 * source stream, copies it into the public folder chosen by the type, registers the copy as the
 * default, and broadcasts a reply. The reply starts as RINGTONE_SET and is switched to ERROR by
 * the catch, so exactly one broadcast goes out per request.
 */
package com.mivorio.dev510348.app502658;

import android.app.IntentService;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies AUDIO_ITEM (an asset of AUDIO_FOLDER, or else its downloaded file in the audio cache) to
 * the public folder of RINGTONE_TYPE, makes the copy the default sound of that type, and answers
 * RINGTONE_SET, or ERROR when the item cannot be read or copied.
 */
public class SetRingtoneService extends IntentService {
    public static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_ITEM";
    public static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev510348.app502658.SetRingtoneService.AUDIO_FOLDER";
    public static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_TYPE";
    public static final String ACTION_RINGTONE_SET = "com.mivorio.dev510348.app502658.SetRingtoneService.RINGTONE_SET";
    public static final String ACTION_ERROR = "com.mivorio.dev510348.app502658.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type means TYPE_RINGTONE, and any type other than alarm or notification lands
        // in the ringtones folder.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        Intent reply = new Intent(ACTION_RINGTONE_SET);
        // A null or empty folder opens the asset by its bare uri; folder "clips" with uri "a.mp3"
        // opens "clips/a.mp3". A null item throws here and is caught, giving ERROR.
        try (InputStream in = item.isAsset() ? getAssets().open(folder == null || folder.length() == 0 ? item.getUri() : folder + "/" + item.getUri())
                : new FileInputStream(new AudioCacheMap().getFilePath(item.getUri()))) {
            File dir = Environment.getExternalStoragePublicDirectory(type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
            dir.mkdirs();
            // The copy keeps the uri's last path segment as its name, so a same-named file there
            // is overwritten.
            File copy = new File(dir, Uri.parse(item.getUri()).getLastPathSegment());
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, Uri.fromFile(copy));
        } catch (IOException | RuntimeException e) {
            reply.setAction(ACTION_ERROR);
        }
        sendBroadcast(reply);
    }
}
