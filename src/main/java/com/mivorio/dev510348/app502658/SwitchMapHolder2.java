/*
 * Each array is sized to its enum's values() and indexed by ordinal, and it is filled once when
 * the class loads; constants not listed keep 0, which matches no case.
 */
package com.mivorio.dev510348.app502658;

// Ordinal lookup tables for switch statements over ErrorType and RepeatMode
final class SwitchMapHolder2
{
  static final int[] $SwitchMap$com$mivorio$dev510348$app502658$ErrorType = new int[ErrorType.values().length];
  static final int[] $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode;
  
  static
  {
    try
    {
      // Each entry has its own try block that ignores NoSuchFieldError, so a missing enum constant
      // skips only that entry while the others still load.
      $SwitchMap$com$mivorio$dev510348$app502658$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      $SwitchMap$com$mivorio$dev510348$app502658$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      $SwitchMap$com$mivorio$dev510348$app502658$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError ex) {}
    $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      // For example, RepeatMode.ONE_TRACK maps to case 2 whatever its ordinal is.
      $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError ex) {}
    try
    {
      $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError ex) {}
  }
}
