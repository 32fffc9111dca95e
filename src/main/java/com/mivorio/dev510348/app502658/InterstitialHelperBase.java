package com.mivorio.dev510348.app502658;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A full-screen ad shown between two screens. The state is static, shared by every helper and
 * read by the ad's listener (InterstitialAdListener) when the ad closes.
 */
abstract class InterstitialHelperBase {
    /** The screen the ad was shown over, until it closes. */
    static Context activeContext;
    /** True from the moment an ad is shown until it closes. */
    static boolean isShowing;
    /** Whether audio was paused while the ad showed. */
    static boolean audioWasPaused;
    /** The item that was playing when the ad showed; resumed when it closes. */
    static AudioItem pausedAudioItem;
    /** The screen start that waits for the ad to close. */
    private static Runnable pendingLaunch;

    /** Asks the network for an ad, held until the next screen starts. */
    abstract void load(Context context);

    /** Shows the loaded ad; false when none is loaded. */
    abstract boolean show();

    /**
     * Shows the ad that is loaded and starts the screen when it closes; with none loaded, starts
     * it at once.
     */
    final void showThenLaunch(Activity activity, Runnable launch) {
        activeContext = activity;
        pendingLaunch = launch;
        isShowing = show();
        if (isShowing && AudioService.instance != null && AudioService.instance.isPlaying()) {
            pausedAudioItem = AudioService.instance.getCurrentItem();
            audioWasPaused = true;
            activity.startService(new Intent(AudioService.PAUSE_ACTION, null, activity, AudioService.class));
        }
        if (!isShowing) {
            activeContext = null;
            pendingLaunch = null;
            launch.run();
        }
    }

    /** The ad is closed: the screen that waited for it starts. */
    static void handleAdClosed(Context context) {
        isShowing = false;
        Runnable launch = pendingLaunch;
        pendingLaunch = null;
        if (launch != null) {
            launch.run();
        }
    }
}
