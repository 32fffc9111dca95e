/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
	final Podcast14622 podcast;
	
	CancelFlagListener(Podcast14622 r) {
		podcast = r;
	}
	
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
