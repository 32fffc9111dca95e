/*
 * Holds the int tables that switch statements over ErrorType and RepeatMode use, mapping each
 * constant's ordinal to case numbers 1 to 3. Each table is sized to its enum's value count, and
 * any slot not set stays 0. For example, the RepeatMode table stores 2 at ONE_TRACK's ordinal.
 */
package com.mivorio.dev510348.app502658;

final class SwitchMapHolder {
   static final int[] $SwitchMap$com$mivorio$dev510348$app502658$ErrorType = new int[ErrorType.values().length];
   static final int[] $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode;

   static {
      // Each assignment has its own catch, so if one constant is missing its slot stays 0 and the
      // rest are still filled.
      try {
         $SwitchMap$com$mivorio$dev510348$app502658$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev510348$app502658$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev510348$app502658$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      // The RepeatMode table is created inside the static block, after the ErrorType entries are
      // filled.
      $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode = new int[RepeatMode.values().length];

      try {
         $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev510348$app502658$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
         ;
      }

   }
}
