/*
 * Marker type whose only constructor reachable outside itself takes a discarded byte.
 */
package com.mivorio.dev510348.app502658;

public final class ConstructorMarker {
    private ConstructorMarker() {
    }

    ConstructorMarker(byte b) {
        this();
    }
}
