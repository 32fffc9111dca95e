/*
 * Click handler for the track-info dialog that ignores which button was pressed and only resets
 * the podcast's flag marking the dialog as shown.
 */
package com.mivorio.dev510348.app502658;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
	    final Podcast14593 podcast;
	
	    DialogOkListener(Podcast14593 podcast) {
	        this.podcast = podcast;
	    }
	    
	    @Override
	    public final void onClick(DialogInterface dialog, int which) {
	        // OK and cancel both clear showingTrackInfo.
	        podcast.showingTrackInfo = false;
	    }
	}
