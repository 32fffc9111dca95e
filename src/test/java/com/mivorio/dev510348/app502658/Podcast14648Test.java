package com.mivorio.dev510348.app502658;

import static com.mivorio.dev510348.app502658.PodcastFamilyHost.P;
import static com.mivorio.dev510348.app502658.PodcastFamilyHost.row;
import static com.mivorio.dev510348.app502658.PodcastFamilyHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Podcast14648 screens' jobs, each started from the dashboard, over a feed on 127.0.0.1:8765. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14648Test {
    PodcastFamilyHost host;

    @Before
    public void setUp() throws Exception {
        host = new PodcastFamilyHost("Podcast14648");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void listShowsFeedEpisodesOverBackground() throws Exception {
        Podcast14648 list = host.openList();
        assertEquals(4, list.getListAdapter().getCount());
        assertEquals("Episode One", text(row(list, 0), R.id.title_text));
        assertEquals("The first one", text(row(list, 0), R.id.description_text));
        assertTrue(text(row(list, 0), R.id.date_text).contains("2024"));
        assertEquals("Live stream", text(row(list, 3), R.id.title_text));
        assertNotNull(((ImageView) list.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void feedIsExpandedSavedReloadedAndRefreshed() throws Exception {
        Podcast14648 first = host.openList();
        assertNotNull(host.broadcast(P + "Podcast14648.PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
        assertNotNull(host.broadcast(P + "Podcast14648.PlaylistManager.broadcast.PLAYLIST_SAVED"));
        assertTrue(new File(host.app.getFilesDir(), "Podcast14648_playlist.json").exists());
        shadowOf(host.app).clearBroadcastIntents();

        Podcast14648 list = host.openList();
        assertNotNull(host.broadcast(P + "Podcast14648.PlaylistManager.broadcast.PLAYLIST_LOADED"));
        assertNull(host.broadcast(P + "Podcast14648.PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
        assertEquals("Episode Two", text(row(list, 1), R.id.title_text));
        host.option(list, R.id.refresh);
        assertNotNull(host.broadcast(P + "Podcast14648.PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
        assertEquals(4, list.getListAdapter().getCount());
    }

    @Test
    public void rowOpensEpisodeWithItsDetails() throws Exception {
        Podcast14648_Episode episode = host.openEpisode(host.openList(), 1);
        View root = episode.getWindow().getDecorView();
        assertEquals("Episode Two", text(root, R.id.title_text));
        assertEquals("2 of 4", text(root, R.id.track_text));
        assertEquals("The second one", text(root, R.id.description_text));
        assertTrue(text(root, R.id.date_text).length() > 0);
    }

    @Test
    public void playPauseSeekRewindStopAndGoToCurrentTrack() throws Exception {
        Podcast14648 list = host.openList();
        Podcast14648_Episode episode = host.openEpisode(list, 1);
        episode.findViewById(R.id.play).performClick();
        host.runServices();
        assertTrue(host.audio.isPlaying());
        assertEquals(host.base + "ep2.mp3", host.audio.getCurrentItem().getUri());

        episode.findViewById(R.id.pause).performClick();
        host.runServices();
        assertTrue(host.audio.isPaused());

        SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        PodcastFamilyHost.idle();
        assertEquals(30000, host.audio.getPosition());
        host.option(episode, R.id.rewind);
        assertEquals(0, host.audio.getPosition());

        host.option(list, R.id.goto_current_track);
        assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
        host.option(episode, R.id.stop);
        assertTrue(host.audio.isStopped());
    }

    @Test
    public void downloadThenDeleteThroughTheCache() throws Exception {
        Podcast14648_Episode episode = host.openEpisode(host.openList(), 0);
        String uri = host.base + "ep1.mp3";
        host.option(episode, R.id.download);
        assertTrue(host.cache.isPinned(uri));
        assertEquals(CacheState.DOWNLOADED, host.cache.getItemState(uri));
        assertEquals(CacheState.DOWNLOADED.getLabel(episode), text(episode.getWindow().getDecorView(), R.id.status_text));

        host.option(episode, R.id.delete);
        assertTrue(!host.cache.isPinned(uri));
    }

    @Test
    public void repeatModeIsSetOnTheServiceAndKept() throws Exception {
        Podcast14648 list = host.openList();
        host.option(list, R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());
        assertEquals("ALL_TRACKS", host.app.getSharedPreferences(P + "SoundBoardActivity", 0).getString("REPEAT_MODE", null));
    }

    @Test
    public void shareAndPreferencesAndDownloadFirstPlayMode() throws Exception {
        Podcast14648 list = host.openList();
        host.context(list, 4, 0);
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Episode One"));
        host.option(list, R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        Podcast14648_Episode episode = host.openEpisode(list, 0);
        episode.findViewById(R.id.play).performClick();
        host.runServices();
        assertTrue(host.cache.isPinned(host.base + "ep1.mp3"));
    }

    @Test
    public void downloadFirstPlayWithoutStorageSaysSo() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        Podcast14648_Episode episode = host.openEpisode(host.openList(), 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        episode.findViewById(R.id.play).performClick();
        assertEquals(episode.getString(R.string.error_external_storage_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(!host.cache.isPinned(host.base + "ep1.mp3"));
    }
}
