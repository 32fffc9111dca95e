/*
 * Supplies an array of class names, looked up through a Context.
 */
package com.mivorio.dev510348.app502658;

import android.content.Context;

public interface ClassNameProvider {
    String[] getClassNamesArray(Context context);
}
