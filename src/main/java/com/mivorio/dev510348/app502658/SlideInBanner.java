/*
 * Base for banners shown in an activity. show inflates a ViewStub in place, while slideIn adds a
 * freshly inflated view to a container. Subclasses supply the stub and layout ids, decide through
 * canShow whether the banner may appear, and set up the inflated view in onViewInflated. On short
 * screens, slideIn also schedules the banner to slide out of view after a delay.
 */
package com.mivorio.dev510348.app502658;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class SlideInBanner {
    BannerCallback listener;
    private boolean initialized = false;
    boolean visible = false;

    protected abstract int getStubId();

    protected abstract int getLayoutId();

    protected abstract boolean canShow();

    /**
     * Empty by default, like onResume and onPause; subclasses override only what they need.
     */
    protected void onCreate(Activity activity) {
    }

    /**
     * Returns whether the banner is ready to show; show hides the stub when this returns false.
     */
    protected abstract boolean onViewInflated(Activity activity, View v);

    protected void onResume(Activity activity) {
    }

    protected void onPause(Activity activity) {
    }

    /**
     * Returns true only when the stub was inflated on a tall screen and onViewInflated accepted
     * the view; in every other case the stub is set to GONE.
     */
    public boolean show(Activity activity) {
        boolean result = false;
        if (canShow() && activity != null) {
            ViewStub stubView = (ViewStub) activity.findViewById(getStubId());
            if (activity != null && stubView != null) {
                if (DisplayUtils.isTallScreen(activity)) {
                    result = false;
                    float density = 1;
                    if (activity != null)
                        density = activity.getResources().getDisplayMetrics().density;
                    // 50 dp in pixels, rounded: density 2.0 gives 100 px and density 1.5 gives 75.
                    int minHeight = (int) ((50 * density) + 0.5f);
                    stubView.setLayoutResource(getLayoutId());
                    // NO_ID keeps the inflated view's own id instead of replacing it.
                    stubView.setInflatedId(View.NO_ID);
                    View v = stubView.inflate();
                    if (v != null) {
                        if (minHeight > 0)
                            v.setMinimumHeight(minHeight);
                        result = onViewInflated(activity, v);
                    }
                }
                if (!result)
                    stubView.setVisibility(View.GONE);
            }
        }
        return result;
    }

    /**
     * Returns true whenever a view was inflated and added, whatever onViewInflated returns.
     */
    public boolean slideIn(Activity activity, ViewGroup container, SlideDirection direction) {
        boolean result = false;
        if (activity != null && container != null) {
            View content = null;
            LayoutInflater inflater = activity.getLayoutInflater();
            int layoutId = getLayoutId();
            if (canShow() && inflater != null) {
                // Inflated without a parent, so the root's XML layout parameters are dropped and
                // addView gives it the container's default ones.
                content = inflater.inflate(layoutId, null);
                if (content != null) {
                    onViewInflated(activity, content);
                }
            }

            if (content != null) {
                result = true;
                container.addView(content);
                // For both directions the slide is scheduled only on short screens; elsewhere the
                // added view simply stays in place.
                switch (direction) {
                    case UP:
                        // On a short screen, the banner slides up by its own height over 500 ms,
                        // starting 20 seconds after it is added.
                        if (AppStateUtils.isShortScreen(activity)) {
                            Handler handler = new Handler();
                            TranslateAnimation animSlide = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, -1);
                            animSlide.setDuration(500);
                            animSlide.setInterpolator(new
                                    AccelerateInterpolator(1.0f));
                            animSlide.setAnimationListener(new AnimationEndListener(content));
                            handler.postDelayed(new AnimationStarter(content,
                                    animSlide), 20000);
                        }

                        break;

                    case DOWN:
                        // Same as UP, except the banner moves down by its own height.
                        if (AppStateUtils.isShortScreen(activity)) {
                            Handler handler = new Handler();
                            TranslateAnimation animSlide = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 1);
                            animSlide.setDuration(500);
                            animSlide.setInterpolator(new
                                    AccelerateInterpolator(1.0f));
                            animSlide.setAnimationListener(new AnimationEndListener(content));
                            handler.postDelayed(new AnimationStarter(content,
                                    animSlide), 20000);
                        }

                }
            }
        }
        return result;
    }

}
