package com.mivorio.dev510348.app502658;

final class SwitchMapHolder3 {
	/** Reference to the error type enum map */ 
	static final int[] map = new int[ErrorType.values().length];
	/** Reference to the repeat mode enum map */
	static final int[] repeatModeMap;
	
	static {
		// Catching NoSuchFieldError lets class initialisation finish when a constant is absent
		// from the enum at run time.
		try {
			map[ErrorType.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			// Item not available in enum
		}
		try {
			map[ErrorType.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			// Item not available in enum
		}
		try {
			map[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			// Item not available in enum
		}
		repeatModeMap = new int[RepeatMode.values().length];
		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			// Item not available in enum
		}
		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			// Item not available in enum
		}
		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			// Item not available in enum
		}
	}
}
