/*
 * Cancel handler for the track-info dialog of Podcast14593; it resets the flag the metadata
 * callbacks set before showing dialog 2, and nothing else.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	    final Podcast14593 podcast;
	
	    DialogCancelListener(Podcast14593 podcast) {
	        this.podcast = podcast;
	    }
	
	    @Override
	    public final void onCancel(DialogInterface dialog) {
	        // Cancelling clears showingTrackInfo, the same as pressing OK.
	        podcast.showingTrackInfo = false;
	    }
	}
