/*
 * Clears the podcast's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
	final Podcast14627 podcast;

	DismissCancelListener(Podcast14627 podcast2) {
		this.podcast = podcast2;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		this.podcast.showingTrackInfo = false;
	}
}
