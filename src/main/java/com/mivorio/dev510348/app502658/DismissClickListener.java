/*
 * Clears the podcast's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked; the button is ignored.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final Podcast14627 podcast;

	DismissClickListener(Podcast14627 podcast2) {
		this.podcast = podcast2;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		this.podcast.showingTrackInfo = false;
	}
}
