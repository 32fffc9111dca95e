package com.mivorio.dev510348.app502658;

import static com.mivorio.dev510348.app502658.PodcastHarness.P;
import static com.mivorio.dev510348.app502658.PodcastHarness.row;
import static com.mivorio.dev510348.app502658.PodcastHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The Podcast14622 screens' jobs, each started from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14622Test {
    PodcastHarness h;
    Podcast14622 list;

    @Before
    public void setUp() throws Exception {
        h = new PodcastHarness("Podcast14622");
        list = h.open(Podcast14622.class);
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** Chooses a row's context menu entry (the group names the action, the id the row), then runs what it started. */
    void context(int group, int position) throws Exception {
        select(group, position);
        h.runServices();
    }

    void select(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        list.onContextItemSelected(item);
    }

    boolean option(android.app.Activity screen, int id) throws Exception {
        ActionMenuItem item = new ActionMenuItem(screen, 0, id, 0, 0, "");
        boolean handled = screen instanceof Podcast14622 ? list.onOptionsItemSelected(item)
                : ((Podcast14622_Episode) screen).onOptionsItemSelected(item);
        h.runServices();
        return handled;
    }

    @Test
    public void listOpensWithEpisodesOverBackground() {
        assertEquals(4, list.getListAdapter().getCount());
        assertEquals("Episode One", text(row(list.getListView(), 0), R.id.title_text));
        assertEquals("The first one", text(row(list.getListView(), 0), R.id.description_text));
        assertTrue(text(row(list.getListView(), 1), R.id.date_text).contains("2024"));
        assertEquals("Extra episode", text(row(list.getListView(), 2), R.id.title_text));
        assertNotNull(((ImageView) list.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void feedIsExpandedSavedReloadedAndRefreshed() throws Exception {
        assertEquals(1, h.feedRequests.get());
        assertNotNull(h.broadcast(P + "Podcast14622.PlaylistManager.broadcast.PLAYLIST_SAVED"));
        assertTrue(new File(h.app.getFilesDir(), "Podcast14622_playlist.json").exists());

        Podcast14622 again = h.open(Podcast14622.class);
        assertEquals(4, again.getListAdapter().getCount());
        assertEquals(1, h.feedRequests.get());

        assertTrue(option(list, R.id.refresh));
        assertEquals(2, h.feedRequests.get());
        assertEquals(4, list.getListAdapter().getCount());
    }

    @Test
    public void tappingRowOpensItsEpisode() throws Exception {
        list.onListItemClick(list.getListView(), null, 1, 1);
        PodcastHarness.idle();
        Podcast14622_Episode episode = h.next(list, Podcast14622_Episode.class);
        assertEquals("Episode Two", text(episode.getWindow().getDecorView(), R.id.title_text));
    }

    @Test
    public void playbackGoesThroughAudioService() throws Exception {
        context(14, 0);
        assertTrue(h.audio.isPlaying());
        assertEquals(h.base + "ep1.mp3", h.audio.getCurrentUrl());
        context(16, 0);
        assertTrue(h.audio.isPaused());
        context(15, 0);
        assertTrue(h.audio.isPlaying());

        option(list, R.id.goto_current_track);
        Podcast14622_Episode episode = h.next(list, Podcast14622_Episode.class);
        assertEquals("Episode One", text(episode.getWindow().getDecorView(), R.id.title_text));
        SeekBar seekBar = episode.getSeekBar();
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20000, true);
        PodcastHarness.idle();
        assertEquals(20000, h.audio.getPosition());

        context(18, 0);
        assertEquals(0, h.audio.getPosition());
        context(17, 0);
        assertTrue(h.audio.isStopped());
    }

    @Test
    public void downloadsGoThroughAudioCacheService() throws Exception {
        String ep2 = h.base + "ep2.mp3";
        context(12, 1);
        assertEquals(CacheState.DOWNLOADED, h.cache.getItemState(ep2));
        assertTrue(new File(h.cache.getValue(ep2)).exists());
        assertEquals(CacheState.DOWNLOADED.getLabel(list), text(row(list.getListView(), 1), R.id.status_text));

        context(19, 1);
        PodcastHarness.waitFor(() -> !h.cache.isPinned(ep2));
        assertFalse(h.cache.isPinned(ep2));
        assertEquals(list.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());

        context(11, 1);
        assertTrue(h.cache.isPinned(ep2));
        assertTrue(h.audio.isPlaying());
        assertEquals(ep2, h.audio.getCurrentUrl());

        String ep1 = h.base + "ep1.mp3";
        h.cache.putState(ep1, CacheState.DOWNLOADING);
        select(13, 0);
        Intent cancel = shadowOf(h.app).getNextStartedService();
        assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(ep1, cancel.getStringExtra(P + "extra.FROM_URI"));
    }

    @Test
    public void repeatIsSetOnServiceAndKept() throws Exception {
        assertTrue(option(list, R.id.repeat_mode_single));
        assertEquals(RepeatMode.ONE_TRACK, h.audio.getRepeatMode());
        assertEquals("ONE_TRACK", h.app.getSharedPreferences(P + "SoundBoardActivity", 0).getString("REPEAT_MODE", ""));
        assertTrue(option(list, R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, h.audio.getRepeatMode());
    }

    @Test
    public void shareSendsTextAndPreferencesDecidePlay() throws Exception {
        context(4, 0);
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Episode One"));

        option(list, R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(h.app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        list.onListItemClick(list.getListView(), null, 0, 0);
        PodcastHarness.idle();
        Podcast14622_Episode episode = h.next(list, Podcast14622_Episode.class);
        episode.findViewById(R.id.buttons).performClick();
        h.runServices();
        assertTrue(h.cache.isPinned(h.base + "ep1.mp3"));
        assertTrue(h.audio.isPlaying());
    }

    @Test
    public void sharingAVanishedRowSaysSo() throws Exception {
        context(4, 9);
        assertEquals(list.getString(R.string.error_could_not_get_selected_item), ShadowToast.getTextOfLatestToast());
    }
}
