/*
 * Holds one shared ConstructorMarker, built through its package-private byte constructor.
 */
package com.mivorio.dev510348.app502658;

final class MarkerHolder {
    public static final ConstructorMarker INSTANCE = new ConstructorMarker((byte) 0);
}
