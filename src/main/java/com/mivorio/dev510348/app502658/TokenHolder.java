package com.mivorio.dev510348.app502658;

/**
 * Holds the shared {@link NoOpToken} instance.
 */
final class TokenHolder {
    /**
     * Created once when TokenHolder is initialized; the byte value is ignored.
     */
    public static final NoOpToken token = new NoOpToken((byte) 0);
}
