/*
 * Cancelling the dialog this listener is set on clears Podcast14623's showingTrackInfo flag, as
 * the OK listener does.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class TrackInfoCancelListener14623 implements DialogInterface.OnCancelListener {
	final Podcast14623 podcast;
	
	TrackInfoCancelListener14623(Podcast14623 r) {
		podcast = r;
	}
	
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
