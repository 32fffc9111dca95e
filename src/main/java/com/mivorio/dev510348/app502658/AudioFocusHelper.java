/*
 * Wraps AudioManager focus requests for the music stream and turns the system's focus-change codes
 * into calls on an AudioFocusCallback. The helper itself is the registered listener, so
 * abandonFocus releases the focus that requestFocus obtained.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    AudioFocusCallback callback;

    public AudioFocusHelper(Context context, AudioFocusCallback callback) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
    }

    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * focusChange is the requested duration hint, such as AUDIOFOCUS_GAIN; the result is true only
     * when the request is granted at once.
     */
    public boolean requestFocus(int focusChange) {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusChange);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (callback != null) {
            // Codes not listed here, such as the transient gain variants, are ignored; with a null
            // callback every change is dropped.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    callback.onFocusLost(true);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    callback.onFocusLost(false);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    callback.onFocusGained();
                    break;
            }
        }
    }
}
