/*
 * Pairs a slot number and ad unit id with a factory method that subclasses implement to build the
 * interstitial helper.
 */
package com.mivorio.dev510348.app502658;

abstract class InterstitialSpec {

    final int slot;
    final String adUnitId;

    public InterstitialSpec(int slot, String adUnitId) {
        this.slot = slot;
        this.adUnitId = adUnitId;
    }

    abstract InterstitialHelperBase createHelper();
}
