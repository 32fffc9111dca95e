/*
 * Runs the Podcast14626Test jobs on the Podcast14650 screens, handing the base test this screen's
 * track-info fields and redoing its playback test through list context items. The playback test
 * uses position 1 as the item id and the action as its group, and runs started services only where
 * a step starts one.
 */
package com.mivorio.dev510348.app502658;

import static com.mivorio.dev510348.app502658.PodcastScreenHost.context;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Podcast14650 screens' jobs (the same as Podcast14626's), each started from the dashboard; this
 * family pauses through the episode's pause button.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast14650Test extends Podcast14626Test {
    public Podcast14650Test() {
        super("Podcast14650");
    }

    @Override
    Object[] trackInfo(SherlockListActivity list) {
        Podcast14650 screen = (Podcast14650) list;
        // Same order as Podcast14649Test's override, with pendingTrackItem in the second slot.
        return new Object[] {screen.showingTrackInfo, screen.pendingTrackItem, screen.trackInfoTask};
    }

    @Test
    @Override
    public void playbackActsThroughAudioService() throws Exception {
        // Group 14 on row 1 starts playback of ep2.mp3 once the started services have run.
        list.onContextItemSelected(context(1, 14));
        host.runServices();
        assertTrue(host.audio.isPlaying());
        assertEquals(host.base + "ep2.mp3", host.audio.getCurrentUrl());
        SherlockActivity episode = host.episode(list, 0);
        // Called directly with an action-bar item, without running services, since only the
        // screen's display changes.
        episode.onOptionsItemSelected(host.menu(R.id.goto_current_track));
        assertEquals("Episode Two", text(episode, R.id.title_text));
        host.tap(episode, R.id.pause);
        assertTrue(host.audio.isPaused());
        SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 20000, true);
        PodcastScreenHost.idle();
        assertEquals(20000, host.audio.getPosition());
        // Group 18 on row 1 resets the position; only the main looper is idled.
        list.onContextItemSelected(context(1, 18));
        PodcastScreenHost.idle();
        assertEquals(0, host.audio.getPosition());
        list.onContextItemSelected(context(1, 17));
        host.runServices();
        assertTrue(host.audio.isStopped());
    }
}
