package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the AdMob interstitial: the ad network is not rebuilt. It loads no ad: each request
 * is answered "no fill" through its AdListener, as the network answers when it has no ad.
 */
final class InterstitialAdManager extends InterstitialHelperBase {
    /** The network's error code for a request that found no ad. */
    private static final int ERROR_CODE_NO_FILL = 3;
    private static final long RETRY_DELAY_MS = 60000;

    /** The loaded ad; the stand-in never has one. */
    Object interstitialAd;
    /** Told how each request ends. */
    final AdListener adListener = new InterstitialAdListener(this);
    private boolean loading;
    private Context context;

    /** The unit id names the ad in a network request; the stand-in makes none. */
    InterstitialAdManager(String adUnitId) {
    }

    @Override
    void load(Context context) {
        this.context = context.getApplicationContext();
        if (interstitialAd == null && !loading) {
            loading = true;
            adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    @Override
    boolean show() {
        return false;
    }

    /** The request has ended, with or without an ad. */
    void hideLoading() {
        loading = false;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable retry = new Runnable() {
        @Override
        public void run() {
            load(context);
        }
    };

    /** Asks again after a while; a retry already waiting is replaced, so one waits at most. */
    void scheduleRetry() {
        handler.removeCallbacks(retry);
        handler.postDelayed(retry, RETRY_DELAY_MS);
    }

    /** The ad was seen: load the next one. */
    void onDismissed() {
        load(context);
    }
}
