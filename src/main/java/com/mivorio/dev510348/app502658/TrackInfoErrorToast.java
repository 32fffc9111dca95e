/*
 * Removes progress dialog 3 and shows a long toast saying track info could not be fetched; the
 * task reference and shown flag are left unchanged.
 */
package com.mivorio.dev510348.app502658;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
	    final Podcast14593 podcast;
	    
	    TrackInfoErrorToast(Podcast14593 podcast) {
	        this.podcast = podcast;
	    }
	    
	    @Override
	    public final void run() {
	        podcast.removeDialog(3);
	        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	    }
	}
