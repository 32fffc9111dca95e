package com.mivorio.dev510348.app502658;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Hides a banner once it has slid out of sight, so it stays out and takes no space.
 */
final class AnimationEndListener implements Animation.AnimationListener {
    /**
     * Weak, like AnimationStarter's, so a pending slide does not keep a removed view alive.
     */
    private final WeakReference viewRef;

    AnimationEndListener(View view) {
        this.viewRef = new WeakReference(view);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
