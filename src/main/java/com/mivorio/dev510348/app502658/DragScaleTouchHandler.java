/*
 * Runs two-finger pinch detection by hand, keeping all gesture state on a ScaleDetector and
 * changing its fields directly. A gesture starts when a second pointer lands. It counts as in
 * progress only once both pointers are clear of an edge band edgeSlop wide. Until then it is
 * marked sloppy, and the focus follows the pointer that is inside the band. While the gesture is
 * in progress, moves are passed to DragScaleCallback, which calls the owner's ScaleListener.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

final class DragScaleTouchHandler extends TouchHandler {

    private ScaleDetector detector;

    public DragScaleTouchHandler(Context context) {
        new SimpleScaleDetectorCallback();
        detector = new ScaleDetector(context, new DragScaleCallback(this));
    }

    @Override
    public final boolean isDragging() {
        // True only after both pointers have been inside the edge bands at the same time, so a
        // sloppy start does not count as dragging.
        return detector.inProgress;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        ScaleDetector touch = detector;
        int action = event.getAction();
        if (!touch.inProgress) {
            // The action is compared unmasked, so only a pointer going down at index 0
            // (ACTION_POINTER_DOWN) or index 1 (ACTION_POINTER_2_DOWN) starts a gesture.
            if ((action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN) &&
                (event.getPointerCount() >= 2)) {

                // The far edges are recomputed on each start, so a rotation between gestures is
                // picked up. For example, width 1080 and edgeSlop 20 give rightSlopEdge 1060, and
                // a raw x of 1070 counts as out of bounds.
                DisplayMetrics metrics = touch.context.getResources().getDisplayMetrics();
                touch.rightSlopEdge = metrics.widthPixels - touch.edgeSlop;
                touch.bottomSlopEdge = metrics.heightPixels - touch.edgeSlop;

                // State is cleared first, then the down event is copied as the baseline before
                // updateState reads it.
                touch.reset();
                touch.previousEvent = MotionEvent.obtain(event);
                touch.timeDelta = 0;
                touch.updateState(event);

                float secondX = ScaleDetector.getSecondPointerRawX(event);
                float secondY = ScaleDetector.getSecondPointerRawY(event);
                // The bounds checks use raw screen coordinates, because the slop edges come from
                // display metrics. The focus stored below uses view-local getX/getY.
                boolean invalidFirst = (event.getRawX() < touch.edgeSlop || event.getRawY() < touch.edgeSlop ||
                        event.getRawX() > touch.rightSlopEdge || event.getRawY() > touch.bottomSlopEdge);
                boolean invalidSecond = (secondX < touch.edgeSlop || secondY < touch.edgeSlop ||
                        secondX > touch.rightSlopEdge || secondY > touch.bottomSlopEdge);

                // With both pointers in the band there is no usable focus, so -1 marks it as
                // unset.
                if (invalidFirst && invalidSecond) {
                    touch.focusX = -1.0f;
                    touch.focusY = -1.0f;
                    touch.sloppyGesture = true;
                } else if (invalidFirst) {
                    // When only the first pointer is in the band, the focus follows pointer index
                    // 1.
                    touch.focusX = event.getX(1);
                    touch.focusY = event.getY(1);
                    touch.sloppyGesture = true;
                } else if (invalidSecond) {
                    touch.focusX = event.getX(0);
                    touch.focusY = event.getY(0);
                    touch.sloppyGesture = true;
                } else {
                    ScaleDetectorCallback callback = touch.callback;
                    // Only the flag changes here. Moves after this take the in-progress branch.
                    touch.inProgress = true;
                }
            } else if (action == MotionEvent.ACTION_MOVE && touch.sloppyGesture) {
                // Re-check whether both pointers are now away from the screen edges
                float secondX = ScaleDetector.getSecondPointerRawX(event);
                // The slop edges computed at pointer-down are reused, so a sloppy gesture becomes
                // real as soon as both pointers move inside.
                float secondY = ScaleDetector.getSecondPointerRawY(event);
                boolean invalidFirst = (event.getRawX() < touch.edgeSlop || event.getRawY() < touch.edgeSlop ||
                        event.getRawX() > touch.rightSlopEdge || event.getRawY() > touch.bottomSlopEdge);
                boolean invalidSecond = (secondX < touch.edgeSlop || secondY < touch.edgeSlop ||
                        secondX > touch.rightSlopEdge || secondY > touch.bottomSlopEdge);

                if (invalidFirst && invalidSecond) {
                    touch.focusX = -1.0f;
                    touch.focusY = -1.0f;
                } else if (invalidFirst) {
                    touch.focusX = event.getX(1);
                    touch.focusY = event.getY(1);
                } else if (invalidSecond) {
                    touch.focusX = event.getX(0);
                    touch.focusY = event.getY(0);
                } else {
                    touch.sloppyGesture = false;
                    ScaleDetectorCallback callback = touch.callback;
                    touch.inProgress = true;
                }
            } else if ((action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_2_UP)
                    && touch.sloppyGesture) {
                // The lifted pointer's index is taken from the action bits, and the focus moves to
                // the other one. Pointer 0 up gives index 1, and pointer 1 up gives index 0.
                int index = ((action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == 0 ? 1 : 0;
                touch.focusX = event.getX(index);
                touch.focusY = event.getY(index);
            }
        } else {
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    touch.updateState(event);
                    // The pressure ratio works as a filter. 0.6 / 1.0 = 0.6 is skipped, while
                    // equal pressures give 1.0 and pass.
                    float scale = touch.currentPressure / touch.previousPressure;

                    if (scale > 0.67f) {
                        if (touch.callback.onScale(touch)) {
                            // The baseline event moves forward only when the callback consumes the
                            // step. If it declines, the next move is still compared with the last
                            // accepted event.
                            touch.previousEvent.recycle();
                            touch.previousEvent = MotionEvent.obtain(event);
                        }
                    }

                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    if (!touch.sloppyGesture) {
                        ScaleDetectorCallback callback = touch.callback;
                    }
                    // The gesture ends on cancel whether or not it was sloppy.
                    touch.reset();
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_2_UP: {
                    touch.updateState(event);
                    // Before the reset, the focus is left on the pointer that stays down, picked
                    // in the same way as in the sloppy branch.
                    int index = ((action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == 0 ? 1 : 0;
                    touch.focusX = event.getX(index);
                    touch.focusY = event.getY(index);

                    if (!touch.sloppyGesture) {
                        ScaleDetectorCallback callback = touch.callback;
                    }

                    touch.reset();
                    break;
                }
            }
        }

        // Every event is reported as consumed, so the view keeps getting the rest of the touch
        // stream.
        return true;
    }
}
