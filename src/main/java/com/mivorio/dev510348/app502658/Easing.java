/*
 * Cubic ease-out from 0 at t equal to 0 to b at t equal to c.
 */
package com.mivorio.dev510348.app502658;

public final class Easing {
    public static float easeOutCubic(float t, float b, float c) {
        return (((t / c) - 1) * ((t / c) - 1) * ((t / c) - 1) + 1) * (b - 0) + 0;
    }
}
