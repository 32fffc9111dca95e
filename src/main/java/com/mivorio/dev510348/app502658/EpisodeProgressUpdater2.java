/*
 * Refreshes the Podcast14592 episode's seek bar and time label from the player, posting the
 * episode's mTickTask after one second while the player is playing; once playback pauses or stops
 * nothing is reposted.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeProgressUpdater2 implements Runnable {
        final Podcast14592_Episode episode;

        EpisodeProgressUpdater2(Podcast14592_Episode episode) {
            this.episode = episode;
        }

        @Override
        public final void run() {
            if (episode.mSeekBar != null && episode.mService != null) {
                if (episode.mService.isPlaying() || episode.mService.isPaused()) {
                	boolean sameTrack = episode.mPlaylist != null && episode.mPlaylist.isSamePlaylist(episode.mService.getPlaylist()) &&
                    		           episode.mService.getTrackIndex() == episode.mCurrentTrack;
                	// Only the player's own track updates the UI; other tracks still keep the
                	// ticking going.
                	if (sameTrack) {
                		int pos = episode.mService.getPosition();
                		// Zero or a negative position shows the start, 0:00.
                		if (pos > 0) {
                			episode.mSeekBar.setProgress(pos);
                			episode.setCurrentTime(TimeFormatter.formatMillis(pos));
                		} else {
                			episode.mSeekBar.setProgress(0);
                			episode.setCurrentTime("0:00");
                		}
                	}
                    if (episode.mService.isPlaying()) {
                    	episode.mSeekBar.postDelayed(episode.mTickTask, 1000);
                    }
                }
            }
        }
    }
