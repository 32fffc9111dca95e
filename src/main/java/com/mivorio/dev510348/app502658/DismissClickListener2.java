/*
 * Clears the Podcast14630 showingTrackInfo flag when any button of the dialog is clicked, whatever
 * its which value.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class DismissClickListener2
    implements DialogInterface.OnClickListener
{
    DismissClickListener2(Podcast14630 podcast14630)
    {
        podcast = podcast14630;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        podcast.showingTrackInfo = false;
    }

    private final Podcast14630 podcast;
}
