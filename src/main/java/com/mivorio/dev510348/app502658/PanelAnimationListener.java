/*
 * Hides the panel when an animation this listener is set on finishes. It does not check which
 * animation ended, and start and repeat do nothing.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the panel once its closing slide and fade have run.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    PanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE also frees the panel's space in the layout.
        panel.setVisibility(View.GONE);
    }
}
