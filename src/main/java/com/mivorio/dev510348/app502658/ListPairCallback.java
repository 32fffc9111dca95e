/*
 * Callback contract through which a producer hands back two raw lists in one call.
 */
package com.mivorio.dev510348.app502658;

import java.util.List;

public abstract interface ListPairCallback {
  public abstract void deliverLists(List first,
          List second);
}
