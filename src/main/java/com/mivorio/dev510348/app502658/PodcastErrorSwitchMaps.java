/*
 * Maps the ordinals of StorageError and RepeatMode to fixed case numbers 1 to 3 for switch
 * statements, filled once in the static block.
 */
package com.mivorio.dev510348.app502658;

final class PodcastErrorSwitchMaps {
    static final int[] mappings = new int[StorageError.values().length];
    static final int[] repeatModeMappings;

    static {
        // Each entry has its own NoSuchFieldError catch, so a missing constant leaves its slot at
        // 0, which no mapped case uses.
        try {
            mappings[StorageError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            mappings[StorageError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            mappings[StorageError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        // Sized from RepeatMode.values(), so every ordinal has a slot even if it is unmapped.
        repeatModeMappings = new int[RepeatMode.values().length];

        try {
            repeatModeMappings[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            repeatModeMappings[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            repeatModeMappings[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
