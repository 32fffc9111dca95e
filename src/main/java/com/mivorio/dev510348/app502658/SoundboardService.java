/*
 * An AudioService for soundboard playback, driven both by intents and by a bound ServiceBinder.
 * onStartCommand maps each soundboard action string to the matching base-class operation, and the
 * get*Action methods hand out the same strings so other components can build those intents. The
 * end, detach, reset and clear hooks and the progress and title display do nothing here. When the
 * player reports it is prepared, the state becomes Playing, the notification is updated and
 * playback starts. A play request during playback first seeks to zero if the player supports
 * seeking.
 */
package com.mivorio.dev510348.app502658;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
    @Override
    protected final void onEnd() {
        // do nothing
    }

    @Override
    protected final void onDetach() {
        // do nothing
    }

    @Override
    protected final void onReset() {
        // do nothing
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        // A null intent is ignored, and an action matching no constant also falls through without
        // effect.
        if(intent != null) {
            final String action = intent.getAction();

            if (PLAY_ACTION.equals(action)) {
                onPlay(intent);
            } else if (PAUSE_ACTION.equals(action)) {
                // The true argument is passed straight to the base pause.
                pause(true);
            } else if (SKIP_ACTION.equals(action)) {
                skip();
            } else if (STOP_ACTION.equals(action)) {
                stop();
            } else if (REWIND_ACTION.equals(action)) {
                rewind();
            } else if (URL_ACTION.equals(action)) {
                playUrl(intent);
            } else if (PAUSE_IF_PLAYING_ACTION.equals(action)) {
                pauseIfPlaying();
            } else if (PLAY_IF_PAUSED_ACTION.equals(action)) {
                playIfPaused(intent);
            }
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // a new intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    protected final void onCleared() {
        // do nothing
    }

    @Override
    protected final void showProgress(final String text, final long length) {
    }

    @Override
    protected final void showTitle(final String title) {
    }

    @Override
    final int getForegroundType() {
        return 1;
    }

    @Override
    final int getPauseType() {
        return 2;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // The state is set to Playing, and the playing label is appended in parentheses to the
        // now-playing text, before startPlayer runs.
        setPlayerState(PlaybackState.Playing);
        updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
        startPlayer();
    }

    @Override
    final void onPlay(Intent intent) {

        // Restart from the beginning when already playing
        if(state == PlaybackState.Playing)
            if(player != null && player.hasCapability(PlayerCapability.SEEK_TO))
                player.seekTo(0);

        // Whether or not it seeked, the base implementation still handles the intent.
        super.onPlay(intent);
    }

    @Override
    final void requestAudioFocus() {

        // The request is skipped when focus is already held or no helper exists.
        if (audioFocusState == AudioFocusState.Focused || audioFocusHelper == null)
            return;

        // The state moves to Focused only when the helper grants focus, so a refused request is
        // tried again on the next call.
        if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
            audioFocusState = AudioFocusState.Focused;
        }
    }

    @Override
    public final String getPlayAction() {
        return PLAY_ACTION;
    }

    @Override
    public final String getPauseAction() {
        return PAUSE_ACTION;
    }

    @Override
    public final String getStopAction() {
        return STOP_ACTION;
    }

    @Override
    public final String getNextAction() {
        return SKIP_ACTION;
    }

    @Override
    public final String getRewindAction() {
        return REWIND_ACTION;
    }

    // Intent actions
    private static final String PLAY_ACTION = "com.mivorio.dev510348.app502658.soundboard.action.PLAY";
    /**
     * The action strings are all distinct, so the equals chain in onStartCommand matches at most
     * one branch.
     */
    private static final String PAUSE_ACTION = "com.mivorio.dev510348.app502658.soundboard.action.PAUSE";
    private static final String SKIP_ACTION = "com.mivorio.dev510348.app502658.soundboard.action.SKIP";
    private static final String STOP_ACTION = "com.mivorio.dev510348.app502658.soundboard.action.STOP";
    private static final String REWIND_ACTION = "com.mivorio.dev510348.app502658.soundboard.action.REWIND";
    private static final String URL_ACTION = "com.mivorio.dev510348.app502658.soundboard.action.URL";
    private static final String PAUSE_IF_PLAYING_ACTION = "com.mivorio.dev510348.app502658.soundboard.action.PAUSE_IF_PLAYING";
    private static final String PLAY_IF_PAUSED_ACTION = "com.mivorio.dev510348.app502658.soundboard.action.PLAY_IF_PAUSED";

}
