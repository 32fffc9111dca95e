/*
 * Touch handler that hands every event to Android's ScaleGestureDetector. PinchListener then
 * passes the detector's scale callbacks on to this handler's listener.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

final class PinchTouchHandler extends TouchHandler {

    private android.view.ScaleGestureDetector detector;

    public PinchTouchHandler(Context context) {
        detector = new android.view.ScaleGestureDetector(context, new PinchListener(this));
    }

    @Override
    public final boolean isDragging() {
        // Delegates to the platform detector, which reports a pinch in progress while it is
        // tracking one.
        return detector.isInProgress();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
