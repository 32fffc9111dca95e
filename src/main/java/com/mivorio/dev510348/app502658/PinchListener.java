/*
 * Turns the platform ScaleGestureDetector's scale callbacks into calls on the owner's
 * ScaleListener, passing the scale factor and focus point unchanged.
 */
package com.mivorio.dev510348.app502658;

import android.view.ScaleGestureDetector;

final class PinchListener extends android.view.ScaleGestureDetector.SimpleOnScaleGestureListener {

    final PinchTouchHandler owner;

    PinchListener(PinchTouchHandler owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onScale(android.view.ScaleGestureDetector detector) {

        ScaleListener listener = owner.listener;

        float diff = detector.getCurrentSpan() - detector.getPreviousSpan();

        // The listener's answer goes back to the platform detector. Returning false leaves the
        // scale change building up until a step is accepted.
        return listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
    }
}
