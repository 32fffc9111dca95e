/*
 * Only while view.c() is true, each global layout pass calls dismiss() on view.f() when the view
 * is not shown, or show() on it otherwise. In the shown case it also calls
 * subUiVisibilityChanged(true) on view.a when set.
 */
package com.mivorio.dev510348.app502658;

import android.view.ViewTreeObserver;

final class ActivityChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView view;

    ActivityChooserLayoutListener(ActivityChooserView activityChooserView) {
        this.view = activityChooserView;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        if (this.view.c()) {
            // The early return after dismiss means subUiVisibilityChanged is only ever called with
            // true here.
            if (!this.view.isShown()) {
                this.view.f().dismiss();
                return;
            }
            this.view.f().show();
            if (this.view.a != null) {
                this.view.a.subUiVisibilityChanged(true);
            }
        }
    }
}
