/*
 * Contract for pinch handlers. The listener is package-visible so callback classes can read it
 * from their owner.
 */
package com.mivorio.dev510348.app502658;

import android.view.MotionEvent;

public abstract class TouchHandler {

    ScaleListener listener;

    public abstract boolean isDragging();

    public abstract boolean onTouchEvent(MotionEvent ev);
}
