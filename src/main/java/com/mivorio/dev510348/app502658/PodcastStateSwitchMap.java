/*
 * Builds two lookup tables, indexed by enum ordinal, that map each listed ErrorState and
 * RepeatMode constant to a number from 1 to 3. Slots for constants not listed keep the default 0.
 */
package com.mivorio.dev510348.app502658;

final class PodcastStateSwitchMap {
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
		// For example, if ALL_TRACKS has ordinal 2, slot 2 of this table ends up holding 3.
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
