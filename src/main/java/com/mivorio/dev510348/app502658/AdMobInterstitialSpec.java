/*
 * Concrete interstitial spec: stores slot and ad unit id in the base class, and builds an
 * InterstitialAdManager as its helper.
 */
package com.mivorio.dev510348.app502658;

final class AdMobInterstitialSpec extends InterstitialSpec {

    AdMobInterstitialSpec(int slot, String adUnitId) {
        super(slot, adUnitId);
    }

    @Override
    InterstitialHelperBase createHelper() {
        return new InterstitialAdManager("ca-app-pub-0000000000000000/0000000000");
    }
}
