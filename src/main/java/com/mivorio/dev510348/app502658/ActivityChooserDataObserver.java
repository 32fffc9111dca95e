/*
 * Forwards data-set change notifications to the ActivityChooserView it was built with, calling
 * access$2800 on that view after the base onChanged.
 */
package com.mivorio.dev510348.app502658;

import android.database.DataSetObserver;

final class ActivityChooserDataObserver extends DataSetObserver
{
    ActivityChooserDataObserver(ActivityChooserView activitychooserview)
    {
        view = activitychooserview;
    }

    public final void onChanged()
    {
        super.onChanged();
        ActivityChooserView.access$2800(view);
    }

    private final ActivityChooserView view;
}
