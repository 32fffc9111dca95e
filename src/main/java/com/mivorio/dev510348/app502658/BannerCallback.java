package com.mivorio.dev510348.app502658;

import android.app.Activity;
import android.view.View;

/**
 * What a banner tells when its network has no ad (SlideInBanner.listener); FallbackAdManager
 * answers by putting the next network's banner in the failed view's place.
 */
public interface BannerCallback {

    /** Starts a new fallback chain, from the first fallback network. */
    void resetFallbackIndex();

    /** The banner in {@code view} has no ad: replace it with the next network's banner. */
    void tryNextFallback(Activity activity, View view);
}
