/*
 * Pressing any button of the dialog this listener is set on clears Podcast14623's showingTrackInfo
 * flag, whichever button it is.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class TrackInfoOkListener14623 implements DialogInterface.OnClickListener {
	final Podcast14623 podcast;
	
	TrackInfoOkListener14623(Podcast14623 r) {
		podcast = r;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
