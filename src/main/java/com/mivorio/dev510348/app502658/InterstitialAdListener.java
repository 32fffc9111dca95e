/*
 * Reacts to interstitial ad events by updating the InterstitialAdManager it was built with and the
 * static state kept in InterstitialHelperBase. On close it drops the finished ad and, if an ad was
 * showing for a live context, runs the close handling and restarts any paused audio through
 * AudioService. It then clears the context and tells the manager the ad was dismissed. On a failed
 * load it hides the loading indicator, drops the ad and asks the manager to schedule a retry; a
 * successful load only hides the indicator.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialAdManager manager;

    InterstitialAdListener(InterstitialAdManager interstitialAdManager) {
        this.manager = interstitialAdManager;
    }

    @Override
    public final void onAdClosed() {
        this.manager.interstitialAd = null;
        Context context = InterstitialHelperBase.activeContext;
        if (context != null && InterstitialHelperBase.isShowing) {
            InterstitialHelperBase.handleAdClosed(context);
            if (InterstitialHelperBase.pausedAudioItem != null) {
                // Resume the audio that was paused while the interstitial was shown
                Intent intent = new Intent("com.mivorio.dev510348.app502658.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                intent.putExtra("com.mivorio.dev510348.app502658.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                context.startService(intent);
                // Cleared once the play intent is sent, so the same item is not resumed again on a
                // later close.
                InterstitialHelperBase.pausedAudioItem = null;
            } else {
                InterstitialHelperBase.audioWasPaused = false;
            }
        }
        // Reset on every close, even when no ad was marked as showing, so no stale context is
        // kept.
        InterstitialHelperBase.activeContext = null;
        this.manager.onDismissed();
    }

    @Override
    public final void onAdFailedToLoad(int i) {
        String s = "onAdFailedToLoad " + i;
        this.manager.hideLoading();
        this.manager.interstitialAd = null;
        this.manager.scheduleRetry();
    }

    @Override
    public final void onAdLoaded() {
        this.manager.hideLoading();
    }
}
