package com.mivorio.dev510348.app502658;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A class that knows how to reinflate and reattach a view passed in, replacing
 * the layout resource xml with that passed in.
 */
public final class ViewReinflater {
    /**
     * Creates a brand new view from the layout resource passed in, and inserts
     * it into the same parent view.  The {@code previous} view no longer exists
     * and should be forgotten.
     *
     * @param previous The previous view instance that should be replace
     * @param layout   The new layout resource to use as the view
     * @return The new view instance (nothing is retained of the {@code previous} view).
     */
    public static View reinflate(View previous, int layout) {
        // Returns null and leaves the tree untouched when previous is null, has no parent, or no
        // inflater is available.
        if (previous != null) {
            Context context = previous.getContext();
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                ViewGroup vg = (ViewGroup) previous.getParent();
                if (vg != null) {
                    // Captured before removal so the replacement takes the same position among its
                    // siblings.
                    int index = vg.indexOfChild(previous);
                    vg.removeView(previous);
                    // Not attached here, so the parent's layout params apply but addView places it
                    // at the saved index.
                    View replacement = inflater.inflate(layout, vg, false);
                    vg.addView(replacement, index);
                    return replacement;
                }
            }
        }
        return null;
    }
}
