package com.mivorio.dev510348.app502658;

import static com.mivorio.dev510348.app502658.PodcastTestSupport.P;
import static com.mivorio.dev510348.app502658.PodcastTestSupport.contextItem;
import static com.mivorio.dev510348.app502658.PodcastTestSupport.menu;
import static com.mivorio.dev510348.app502658.PodcastTestSupport.row;
import static com.mivorio.dev510348.app502658.PodcastTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Podcast14643 screens' jobs, each started from the dashboard, over a feed on 127.0.0.1:8765. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14643Test {
    PodcastTestSupport s;
    Podcast14643 list;

    @Before
    public void setUp() throws Exception {
        s = new PodcastTestSupport("Podcast14643", Podcast14643_PlaylistManager.class);
        list = s.open(Podcast14643.class);
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /** Taps a row of the list and builds the episode screen it starts. */
    Podcast14643_Episode episode(int position) throws Exception {
        list.getListView().performItemClick(row(list.getListView(), position), position, position);
        s.runServices();
        return s.start(Podcast14643_Episode.class, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void listShowsFeedEpisodesOverBackground() {
        assertEquals(4, list.getListAdapter().getCount());
        assertEquals("Episode One", text(row(list.getListView(), 0), R.id.title_text));
        assertEquals("The first one", text(row(list.getListView(), 0), R.id.description_text));
        assertTrue(text(row(list.getListView(), 0), R.id.date_text).contains("2024"));
        assertEquals("Podcast 14643 bonus episode", text(row(list.getListView(), 2), R.id.title_text));
        assertNotNull(((ImageView) list.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void feedIsSavedReopeningLoadsItAndRefreshExpandsAgain() throws Exception {
        assertEquals(1, s.feedRequests.get());
        assertTrue(new File(s.app.getFilesDir(), "Podcast14643_playlist.json").exists());
        Podcast14643 again = s.start(Podcast14643.class, new Intent(s.app, Podcast14643.class));
        assertNotNull(s.lastBroadcast(P + "Podcast14643.PlaylistManager.broadcast.PLAYLIST_LOADED"));
        assertEquals(1, s.feedRequests.get());
        assertEquals("Episode Two", text(row(again.getListView(), 1), R.id.title_text));
        assertTrue(again.onOptionsItemSelected(menu(R.id.refresh)));
        s.runServices();
        assertEquals(2, s.feedRequests.get());
        assertEquals(4, again.getListAdapter().getCount());
    }

    @Test
    public void rowOpensItsEpisode() throws Exception {
        Podcast14643_Episode episode = episode(1);
        assertEquals("Episode Two", text(episode.getWindow().getDecorView(), R.id.title_text));
        assertEquals("2 of 4", text(episode.getWindow().getDecorView(), R.id.track_text));
        assertEquals("The second one", text(episode.getWindow().getDecorView(), R.id.description_text));
    }

    @Test
   public void playbackControlsActThroughAudioService() throws Exception {
        assertTrue(list.onContextItemSelected(contextItem(14, 2)));
        s.runServices();
        assertEquals(s.base + "bonus.mp3", s.audio.getCurrentUrl());
        Podcast14643_Episode episode = episode(0);
        episode.findViewById(R.id.play).performClick();
        s.runServices();
        assertTrue(s.audio.isPlaying());
        assertEquals(s.base + "ep1.mp3", s.audio.getCurrentUrl());
        SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
       shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5000, true);
        PodcastTestSupport.idle();
        assertEquals(5000, s.audio.getPosition());
        episode.findViewById(R.id.pause).performClick();
        s.runServices();
        assertTrue(s.audio.isPaused());
       episode.onOptionsItemSelected(menu(R.id.rewind));
        PodcastTestSupport.idle();
        assertEquals(0, s.audio.getPosition());
        Podcast14643_Episode other = episode(1);
        other.onOptionsItemSelected(menu(R.id.goto_current_track));
        assertEquals("Episode One", text(other.getWindow().getDecorView(), R.id.title_text));
        other.onOptionsItemSelected(menu(R.id.stop));
        s.runServices();
        assertTrue(s.audio.isStopped());
    }

    @Test
    public void downloadsGoThroughTheCacheAndShowTheirState() throws Exception {
        Podcast14643_Episode episode = episode(0);
        String uri = s.base + "ep1.mp3";
        episode.onContextItemSelected(new RoboMenuItem(12));
        s.runServices();
        assertTrue(s.cache.isPinned(uri));
        assertEquals("Downloaded", text(episode.getWindow().getDecorView(), R.id.status_text));
        episode.onOptionsItemSelected(menu(R.id.delete));
        s.runServices();
        assertFalse(s.cache.isPinned(uri));
        assertEquals("Deleted", text(episode.getWindow().getDecorView(), R.id.status_text));
        episode.onContextItemSelected(new RoboMenuItem(11));
        s.runServices();
        assertTrue(s.audio.isPlaying());
        s.cache.putState(s.base + "ep2.mp3", CacheState.DOWNLOADING);
        episode(1).onContextItemSelected(new RoboMenuItem(13));
        Intent cancel = shadowOf(s.app).getNextStartedService();
        assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
    }

    @Test
    public void repeatModeIsSetOnTheServiceAndKept() {
        assertTrue(list.onOptionsItemSelected(menu(R.id.repeat_mode_all)));
        assertEquals(RepeatMode.ALL_TRACKS, s.audio.getRepeatMode());
        assertEquals("ALL_TRACKS", s.app.getSharedPreferences(P + "SoundBoardActivity", 0).getString("REPEAT_MODE", null));
    }

    @Test
    public void shareSendsTrackTextAndPreferencesDecidePlay() throws Exception {
        assertTrue(list.onOptionsItemSelected(menu(R.id.share)));
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
       assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Episode One"));
        assertTrue(list.onContextItemSelected(contextItem(4, 1)));
        assertTrue(shadowOf(list).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("Episode Two"));
        assertTrue(list.onOptionsItemSelected(menu(R.id.preferences)));
        assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        PreferenceManager.getDefaultSharedPreferences(s.app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        episode(1).findViewById(R.id.play).performClick();
        Intent started = shadowOf(s.app).getNextStartedService();
        assertEquals(FileDownloader.class.getName(), started.getComponent().getClassName());
        assertFalse(s.audio.isPlaying());
    }

   @Test
    public void downloadFirstWithoutStorageSaysSo() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(s.app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        Podcast14643_Episode episode = episode(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        episode.findViewById(R.id.play).performClick();
        assertEquals(episode.getString(R.string.error_external_storage_not_available), ShadowToast.getTextOfLatestToast());
    }
}
