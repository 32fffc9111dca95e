/*
 * Receives a scale factor and a focus point for each pinch step. The return value reports whether
 * the step was used.
 */
package com.mivorio.dev510348.app502658;

public interface ScaleListener {

    public boolean onScale(float scaleFactor, float focusX, float focusY);
}
