package com.mivorio.dev510348.app502658;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for an ad network's banner: the networks are not rebuilt. It loads no ad. Once its
 * view is in place it answers as a network with no ad does: the view is hidden and handed to the
 * listener (FallbackAdManager.tryNextFallback), which may put the next network in its place.
 */
abstract class StandInBanner extends SlideInBanner {

    @Override
    protected boolean canShow() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ad_banner;
    }

    /** No ViewStub: the banner is slid into the screen's root view. */
    @Override
    protected int getStubId() {
        return 0;
    }

    @Override
    protected boolean onViewInflated(final Activity activity, final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                listener.tryNextFallback(activity, view);
            }
        });
        return true;
    }
}
