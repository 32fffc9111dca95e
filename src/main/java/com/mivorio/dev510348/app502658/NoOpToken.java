package com.mivorio.dev510348.app502658;

/**
 * Token whose shared instance is held by {@link TokenHolder}.
 */
public final class NoOpToken {
    private NoOpToken() {
    }

    /**
     * The byte argument is ignored; it only gives this constructor a package-visible signature
     * apart from the private one.
     */
    NoOpToken(byte b) {
        this();
    }
}
