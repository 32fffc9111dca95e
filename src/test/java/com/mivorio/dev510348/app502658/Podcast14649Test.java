package com.mivorio.dev510348.app502658;

import static com.mivorio.dev510348.app502658.PodcastScreenHost.context;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.row;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.text;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.toast;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowEnvironment;

/** The Podcast14649 screens' jobs, each started from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14649Test {
    static final String MANAGER = "com.mivorio.dev510348.app502658.Podcast14649.PlaylistManager.broadcast.";
    PodcastScreenHost host;
    Podcast14649 list;

    @Before
    public void setUp() throws Exception {
        host = new PodcastScreenHost("Podcast14649");
        list = host.open(Podcast14649.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    Podcast14649_Episode episode(int position) throws Exception {
        list.onListItemClick(list.getListView(), null, position, position);
        return host.next(list, Podcast14649_Episode.class);
    }

    static String shown(Podcast14649_Episode episode, int id) {
        return PodcastScreenHost.text(episode.getWindow().getDecorView(), id);
    }

    @Test
    public void listShowsFeedEpisodesOverBackground() {
        assertEquals(4, list.getListAdapter().getCount());
        assertEquals("Episode One", text(row(list.getListView(), 0), R.id.title_text));
        assertEquals("The first one", text(row(list.getListView(), 0), R.id.description_text));
        assertTrue(text(row(list.getListView(), 1), R.id.date_text).contains("2024"));
        assertEquals("Podcast 14649 bonus episode", text(row(list.getListView(), 2), R.id.title_text));
        assertNotNull(((ImageView) list.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void feedIsExpandedSavedReloadedAndRefreshed() throws Exception {
        assertEquals(1, host.count(MANAGER + "PLAYLIST_EXPANDED"));
        assertNotNull(host.broadcast(MANAGER + "PLAYLIST_SAVED"));
        assertTrue(new File(host.app.getFilesDir(), "Podcast14649_playlist.json").exists());
        Podcast14649 again = host.open(Podcast14649.class);
        assertNotNull(host.broadcast(MANAGER + "PLAYLIST_LOADED"));
        assertEquals("Episode Two", text(row(again.getListView(), 1), R.id.title_text));
        again.onOptionsItemSelected(host.menu(R.id.refresh));
        host.runServices();
        assertEquals(2, host.count(MANAGER + "PLAYLIST_EXPANDED"));
    }

    @Test
    public void rowOpensItsEpisode() throws Exception {
        Podcast14649_Episode episode = episode(1);
        assertEquals("Episode Two", shown(episode, R.id.title_text));
        assertEquals("2 of 4", shown(episode, R.id.track_text));
        assertEquals("The second one", shown(episode, R.id.description_text));
    }

    @Test
    public void trackInfoShowsTheEpisodesDetails() throws Exception {
        list.onContextItemSelected(context(1, 6));
        PodcastScreenHost.await(() -> list.showingTrackInfo);
        android.app.Dialog info = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Episode Two", text(info.getWindow().getDecorView(), R.id.title_text));
        assertEquals("The second one", text(info.getWindow().getDecorView(), R.id.description_text));
        assertEquals(null, list.trackInfoItem);
        assertEquals(null, list.trackInfoTask);
    }

    @Test
    public void playbackActsThroughAudioService() throws Exception {
        list.onContextItemSelected(context(1, 14));
        host.runServices();
        assertTrue(host.audio.isPlaying());
        assertEquals(host.base + "ep2.mp3", host.audio.getCurrentUrl());
        list.onContextItemSelected(context(1, 16));
        host.runServices();
        assertTrue(host.audio.isPaused());
        Podcast14649_Episode episode = episode(0);
        episode.onOptionsItemSelected(host.menu(R.id.goto_current_track));
        assertEquals("Episode Two", shown(episode, R.id.title_text));
        SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 20000, true);
        PodcastScreenHost.idle();
        assertEquals(20000, host.audio.getPosition());
        list.onContextItemSelected(context(1, 18));
        PodcastScreenHost.idle();
        assertEquals(0, host.audio.getPosition());
        list.onContextItemSelected(context(1, 17));
        host.runServices();
        assertTrue(host.audio.isStopped());
    }

    @Test
    public void downloadsGoThroughAudioCacheService() throws Exception {
        String uri = host.base + "ep1.mp3";
        Podcast14649_Episode episode = episode(0);
        episode.onOptionsItemSelected(host.menu(R.id.download));
        host.runServices();
        assertTrue(host.cache.isPinned(uri));
        assertEquals(host.app.getString(R.string.cache_state_downloaded), shown(episode, R.id.status_text));
        episode.onOptionsItemSelected(host.menu(R.id.delete));
        PodcastScreenHost.await(() -> host.broadcast("com.mivorio.dev510348.app502658.AudioCache.broadcast.DELETED") != null);
        assertEquals(host.app.getString(R.string.downloaded_file_deleted), toast());
        host.cache.putState(uri, CacheState.DOWNLOADING);
        list.onContextItemSelected(context(0, 13));
        assertEquals("com.mivorio.dev510348.app502658.FileDownloader.action.CANCEL", shadowOf(host.app).getNextStartedService().getAction());
        list.onContextItemSelected(context(0, 11));
        host.runServices();
        assertTrue(host.cache.isPinned(uri));
        assertTrue(host.audio.isPlaying());
    }

    @Test
    public void repeatIsSetOnTheServiceAndKept() {
        list.onOptionsItemSelected(host.menu(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());
        assertEquals("ALL_TRACKS", host.app.getSharedPreferences("com.mivorio.dev510348.app502658.SoundBoardActivity", 0).getString("REPEAT_MODE", null));
    }

    @Test
    public void shareAndPreferencesAndDefaultPlayMode() throws Exception {
        list.onContextItemSelected(context(0, 4));
        Intent share = shadowOf(list).getNextStartedActivity();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Episode One"));
        list.onOptionsItemSelected(host.menu(R.id.preferences));
        assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        Podcast14649_Episode episode = episode(0);
        episode.findViewById(R.id.play).performClick();
        host.runServices();
        assertTrue(host.cache.isPinned(host.base + "ep1.mp3"));
        assertTrue(host.audio.isPlaying());
    }

    @Test
    public void downloadWithoutStorageSaysSo() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        Podcast14649_Episode episode = episode(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        episode.findViewById(R.id.play).performClick();
        assertEquals(host.app.getString(R.string.error_external_storage_not_available), toast());
    }
}
