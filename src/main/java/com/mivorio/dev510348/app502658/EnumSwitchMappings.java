/*
 * Maps enum ordinals to fixed case numbers 1, 2 and 3 so that switch statements can branch on
 * them. Each table is sized from the enum's values(), so unlisted constants keep slot 0, which
 * matches no case.
 */
package com.mivorio.dev510348.app502658;

// Ordinal lookup tables for switches over NetworkStatus and RepeatMode
final class EnumSwitchMappings {
    static final int[] $SwitchMap$com$mivorio$dev510348$app502658$NetworkStatus = new int[NetworkStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode;

    static {
        // Each store is guarded by NoSuchFieldError, so a missing constant leaves its slot at 0
        // instead of failing class initialisation.
        try {
            $SwitchMap$com$mivorio$dev510348$app502658$NetworkStatus[NetworkStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev510348$app502658$NetworkStatus[NetworkStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev510348$app502658$NetworkStatus[NetworkStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Created inside the static block, unlike the NetworkStatus table, but filled the same
        // way.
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
