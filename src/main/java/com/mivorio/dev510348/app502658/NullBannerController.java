/*
 * Banner that never appears: it reports it cannot show, answers show and slideIn with false,
 * supplies zero for its layout and stub ids, and reports false for any inflated view.
 */
package com.mivorio.dev510348.app502658;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullBannerController extends SlideInBanner {
	@Override protected boolean canShow() { return false; }
	@Override public boolean show(Activity act) { return false; }
	@Override protected int getLayoutId() { return 0; }
	@Override protected int getStubId() { return 0; }
	@Override protected boolean onViewInflated(Activity act, View inflatedView) { return false; }
	@Override public boolean slideIn(Activity act, ViewGroup container, SlideDirection direction) { return false; }
}
