/*
 * A LinearLayout panel that shows or hides itself, with or without a slide animation. The
 * constructor reads the animation duration from the SlidingPanel styleable, defaulting to 300 ms,
 * and loads a fade animation. setOpen compares the requested state with the stored open flag. When
 * opening, it pins the panel to the bottom of a RelativeLayout parent and may slide it up by its
 * own height. When closing, it slides it down with the fade and a listener if any part is visible;
 * otherwise it sets the panel GONE at once.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout
    {

    private int duration = 300;
    private boolean open = false;
    private Animation fadeAnimation = null;

    Animation.AnimationListener animationListener =
            new PanelAnimationListener(this);

    // Constructor, always called when created from a layout
    public SlidingPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);


        TypedArray aSlidingPanel = context.obtainStyledAttributes(attrs,
                R.styleable.SlidingPanel,
                0,
                0);

        int i = 0;
        // Index 0 of the styleable array is taken as the duration; when the attribute is absent,
        // the default of 300 is used.
        duration = aSlidingPanel.getInt(i++, 300);

        aSlidingPanel.recycle();

        // Load the animation
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);

        String s = "SlidingPanel construct isOpen: " + open;

    }
    

    public final void setOpen(boolean bVisible, boolean bAnimate)
    {
        // A call that asks for the current state does nothing, so a repeated setOpen(true, true)
        // does not restart the animation.
        if (bVisible != this.open)
        {
            Rect rect = new Rect();
            // obVis records whether any part of the panel is on screen now; an animated close runs
            // only when it is.
            boolean obVis = getLocalVisibleRect(rect);
            String s = " display bVisible: " + bVisible +" View vis: " + obVis + "rect " + rect;

            TranslateAnimation ta = null;
            AnimationSet animSet =   new AnimationSet (true);
            // The flag flips before any animation starts, so the panel already reads as closed
            // while its closing slide plays.
            this.open = bVisible;
            if (this.open) {
                RelativeLayout.LayoutParams builder =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                builder.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                this.setLayoutParams(builder);
                this.setVisibility(VISIBLE);
                if (bAnimate) {
                    // The panel starts one height below its final place, so a 120 px panel moves
                    // from offset 120 to 0.
                    ta = new TranslateAnimation(0, 0, this.getHeight(), 0);
                }
            }
            else if (bAnimate && obVis) {
                // The panel slides down by its own height; the listener is attached only here, so
                // only animated closes report to it.
                ta = new TranslateAnimation(0, 0, 0, this.getHeight());

                ta.setAnimationListener(animationListener);
                animSet.addAnimation(fadeAnimation);
            }
            else {
                // A close that is not animated, or a close while nothing is visible, hides the
                // panel immediately.
                this.setVisibility(GONE);
            }
            // ta is null when nothing should animate, so the fade added during closing never plays
            // without the slide.
            if (bAnimate && ta != null) {
                animSet.addAnimation(ta);
                animSet.setDuration(duration);
                animSet.setInterpolator(new AccelerateInterpolator(1f));
                this.startAnimation(animSet);
            }
        }
    }


    }
