/*
 * Builds two lookup tables, indexed by enum ordinal, that give each listed ErrorState and
 * RepeatMode constant a fixed number from 1 to 3. Slots for any other constant stay 0.
 */
package com.mivorio.dev510348.app502658;

final class ErrorStateSwitchMap {
	/**
	 * Sized from values(), so there is one slot for each constant present at runtime.
	 */
	static final int[] $SwitchMap$com$mivorio$dev510348$app502658$ErrorState = new int[ErrorState.values().length];
	static final int[] $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode;

	// A constant missing from the enum at runtime is simply left unmapped.
	static {
		try {
			$SwitchMap$com$mivorio$dev510348$app502658$ErrorState[ErrorState.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev510348$app502658$ErrorState[ErrorState.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev510348$app502658$ErrorState[ErrorState.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		// For example, if ONE_TRACK has ordinal 1, slot 1 of this table ends up holding 2,
		// whatever order the constants are declared in.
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
