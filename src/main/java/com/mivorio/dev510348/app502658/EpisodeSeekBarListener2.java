/*
 * Applies user drags on the Podcast14593 episode's seek bar. Programmatic progress updates are
 * ignored through fromUser, and nothing is done without a player service.
 */
package com.mivorio.dev510348.app502658;

import android.widget.SeekBar;

final class EpisodeSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
        final Podcast14593_Episode episode;

        EpisodeSeekBarListener2(Podcast14593_Episode episode) {
            this.episode = episode;
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && episode.audioService != null) {
            	boolean sameTrack = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
            		   episode.audioService.getTrackIndex() == episode.currentTrack;
            	// The player seeks only when on this screen's track; the label and the cache
            	// position for the current file update in either case.
            	if (sameTrack) {
            		episode.audioService.seekTo(progress);
            	}

                episode.setCurrentTime(TimeFormatter.formatMillis(progress));

                // The cache position is stored in the same units passed to formatMillis for the
                // label.
                if (episode.audioCache != null) {
                    episode.audioCache.setPosition(episode.getCurrentFileUri(), progress);
                }
            }
        }
    }
