/*
 * Keeps the Podcast14593 episode's seek bar and time text in step with the player. Each run reads
 * the position when the player is playing or paused, and posts progressUpdater on the seek bar one
 * second later only while it is playing, so pausing ends the one-second cycle.
 */
package com.mivorio.dev510348.app502658;

final class EpisodeProgressUpdaterAlt implements Runnable {
        final Podcast14593_Episode episode;

        EpisodeProgressUpdaterAlt(Podcast14593_Episode episode) {
            this.episode = episode;
        }

        @Override
        public final void run() {
            if (episode.seekBar != null && episode.audioService != null) {
                if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
                	boolean sameTrack = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                            		   episode.audioService.getTrackIndex() == episode.currentTrack;
                	// Skipped when the player holds another playlist or track, leaving this
                	// screen's bar unchanged.
                	if (sameTrack) {
                		int pos = episode.audioService.getPosition();
                		if (pos > 0) {
                			episode.seekBar.setProgress(pos);
                			episode.setCurrentTime(TimeFormatter.formatMillis(pos));
                		} else {
                			episode.seekBar.setProgress(0);
                			episode.setCurrentTime("0:00");
                		}
                	}
                    if (episode.audioService.isPlaying()) {
                    	episode.seekBar.postDelayed(episode.progressUpdater, 1000);
                    }
                }
            }
        }
    }
