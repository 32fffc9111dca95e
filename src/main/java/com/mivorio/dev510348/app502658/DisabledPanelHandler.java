/*
 * A SlideInBanner variant that refuses every display request: show, canShow, onViewInflated and
 * slideIn all return false, so callers asking it to appear always get a refusal.
 */
package com.mivorio.dev510348.app502658;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledPanelHandler extends SlideInBanner
{
    @Override
    public final boolean show(Activity activity) { return false; }
    
    @Override
    protected final boolean canShow() { return false; }
    
    @Override
    protected final boolean onViewInflated(Activity activity, View view) { return false; }
    
    @Override
    public final boolean slideIn(Activity activity, ViewGroup group, SlideDirection slideDirection) { return false; }

    /**
     * The layout and stub ids are 0 because this variant has no view of its own.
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
