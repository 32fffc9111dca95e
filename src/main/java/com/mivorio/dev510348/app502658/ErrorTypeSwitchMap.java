/*
 * Holds tables that map PlaylistError and RepeatMode constants, indexed by ordinal, to the case
 * numbers 1 to 3 used by switch statements over those enums. Slots that are never assigned stay 0.
 */
package com.mivorio.dev510348.app502658;

final class ErrorTypeSwitchMap {
    static final int[] $SwitchMap$com$mivorio$dev510348$app502658$PlaylistError = new int[PlaylistError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode;

    static {
        // Each assignment has its own NoSuchFieldError catch, so a constant missing at runtime
        // leaves its slot 0 instead of failing class initialization.
        try {
            $SwitchMap$com$mivorio$dev510348$app502658$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev510348$app502658$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev510348$app502658$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // The RepeatMode table is sized from RepeatMode.values(), so every ordinal has a slot.
        $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
