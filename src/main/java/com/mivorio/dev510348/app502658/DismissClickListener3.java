/*
 * Clears the podcast's showingTrackInfo flag when any button of the dialog this listens to is
 * clicked.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class DismissClickListener3 implements DialogInterface.OnClickListener {
	final Podcast14650 podcast;
	
	DismissClickListener3(Podcast14650 podcast) {
		this.podcast = podcast;
	}

	public void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
