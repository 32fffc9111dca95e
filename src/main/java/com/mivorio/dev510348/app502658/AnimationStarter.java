/*
 * Runnable that starts a stored animation on a view held only weakly, so a queued start neither
 * keeps the view alive nor acts once the view is gone.
 */
package com.mivorio.dev510348.app502658;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final Animation animation;
    private final WeakReference viewRef;

    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View targetView = (View) this.viewRef.get();
        Animation anim = this.animation;
        // The start is skipped when the view was collected, no animation was given, or the view is
        // GONE.
        if (!(targetView == null || anim == null || targetView.getVisibility() == View.GONE)) {
            targetView.startAnimation(anim);
        }
    }
}
