/*
 * Lookup tables that map ErrorType and RepeatMode ordinals to fixed case numbers 1 to 3 for switch
 * statements, so those switches do not depend on enum declaration order.
 */
package com.mivorio.dev510348.app502658;

final class SwitchMapping {
  /**
   * Sized to the enum's constant count; any ordinal without a mapping stays 0.
   */
  static final int[]    $SwitchMap$com$mivorio$dev510348$app502658$ErrorType     =
                            new int[ErrorType.values().length];
  static final int[]    $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode =
                            new int[RepeatMode.values().length];
  static {
    // Each entry is guarded so that a constant missing at run time leaves its slot at 0 instead of
    // failing class setup.
    try {
      $SwitchMap$com$mivorio$dev510348$app502658$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$mivorio$dev510348$app502658$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$mivorio$dev510348$app502658$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {}

    try {
      $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {}
    try {
      $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {}
  }
}
