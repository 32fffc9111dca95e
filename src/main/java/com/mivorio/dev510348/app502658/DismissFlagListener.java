/*
 * Clears showingTrackInfo when any dialog button this listener is set on is clicked.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class DismissFlagListener implements DialogInterface.OnClickListener {
	final Podcast14622 podcast;
	
	DismissFlagListener(Podcast14622 r) {
		podcast = r;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
