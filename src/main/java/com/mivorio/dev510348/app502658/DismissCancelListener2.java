/*
 * Clears the Podcast14630 showingTrackInfo flag when the dialog is cancelled, so the track info no
 * longer counts as shown.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class DismissCancelListener2
    implements DialogInterface.OnCancelListener
{
    DismissCancelListener2(Podcast14630 podcast14630)
    {
        podcast = podcast14630;
    }

    public final void onCancel(DialogInterface dialog)
    {
        podcast.showingTrackInfo = false;
    }

    private final Podcast14630 podcast;
}
