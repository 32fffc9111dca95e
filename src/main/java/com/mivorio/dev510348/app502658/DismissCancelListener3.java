/*
 * Clears the podcast's showingTrackInfo flag when the dialog this listens to is cancelled.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class DismissCancelListener3 implements DialogInterface.OnCancelListener {
	final Podcast14650 podcast;
	
	DismissCancelListener3(Podcast14650 podcast) {
		this.podcast = podcast;
	}

	public void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
