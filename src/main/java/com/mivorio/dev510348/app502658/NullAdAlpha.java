/*
 * SlideInBanner variant that does nothing: it reports that it cannot show and returns false for
 * every show, inflate and slide-in request.
 */
package com.mivorio.dev510348.app502658;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdAlpha extends SlideInBanner {
    @Override
    protected final boolean canShow() {
        return false;
    }

    @Override
    public final boolean show(Activity activity) {
        return false;
    }

    @Override
    protected final boolean onViewInflated(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean slideIn(Activity activity, ViewGroup viewGroup, SlideDirection adConfig) {
        return false;
    }

    /**
     * Returning 0 for both layout and stub gives no usable resource, since Android never assigns 0
     * as a resource ID.
     */
    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected final int getStubId() {
        return 0;
    }
}
