/*
 * Placeholder SlideInBanner that does nothing: every show, inflate and slide call returns false,
 * and both resource ids are 0.
 */
package com.mivorio.dev510348.app502658;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fake placeholder network.
 */
public final class NullAdNetwork extends SlideInBanner {
    @Override
    public final boolean show(Activity activity) {
        return(false);
    }

    @Override
    protected final boolean canShow() {
        return(false);
    }

    @Override
    protected final boolean onViewInflated(Activity activity, View view) {
        return(false);
    }

    @Override
    public final boolean slideIn(Activity activity, ViewGroup adHost, SlideDirection direction) {
        return(false);
    }

    @Override
    protected final int getLayoutId() {
        // 0 is not a valid Android resource id, so this network supplies no layout.
        return(0);
    }

    @Override
    protected final int getStubId() {
        return(0);
    }
}
