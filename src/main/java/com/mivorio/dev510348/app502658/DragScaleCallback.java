/*
 * Turns scale events from the custom ScaleDetector into calls on the ScaleListener of the owning
 * DragScaleTouchHandler. When the detector has no scale factor yet, it fills one in from the span
 * ratio.
 */
package com.mivorio.dev510348.app502658;

final class DragScaleCallback extends SimpleScaleDetectorCallback {
    final DragScaleTouchHandler owner;

    DragScaleCallback(DragScaleTouchHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final boolean onScale(ScaleDetector detector) {
        ScaleListener listener = owner.listener;

        float diff = detector.getCurrentSpan() - detector.getPreviousSpan();

        // -1 marks a scale factor that has not been computed yet
        if (detector.scaleFactor == -1.0f) {
            // The ratio of current to previous span, for example 300 / 200 = 1.5, is stored back
            // on the detector, so later calls reuse it until something resets it.
            detector.scaleFactor = detector.getCurrentSpan() / detector.getPreviousSpan();
        }

        // The listener is read from the owner on every call, so it can be set after construction.
        // Its return value tells DragScaleTouchHandler whether to replace its saved previous
        // event.
        return listener.onScale(detector.scaleFactor, detector.focusX, detector.focusY);
    }
}
