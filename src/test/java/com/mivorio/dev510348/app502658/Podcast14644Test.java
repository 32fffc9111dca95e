/*
 * Checks one family's list and episode screens against the host's local feed server, with
 * AudioService and AudioCacheService bound in-process, through the services, the cache,
 * broadcasts, preferences, toasts and started intents. setUp builds only the PodcastScreenHost;
 * each test opens its own list from the dashboard, so the first opening inside a test is the one
 * that fetches, expands and saves the feed. Options and taps go through host helpers that run
 * every started service afterwards, which is why results can be asserted directly after each step.
 * Subclasses that pass another family name rerun all tests on their screens.
 */
package com.mivorio.dev510348.app502658;

import static com.mivorio.dev510348.app502658.PodcastScreenHost.P;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.row;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The Podcast14644 screens' jobs, each started from the dashboard, over a feed on 127.0.0.1:8765.
 * Podcast14648Test runs the same jobs on its own family's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast14644Test {
    /**
     * Doubles as the screens' class-name prefix, the prefix of the broadcast actions and saved
     * playlist file, and, lowercased, the URL path.
     */
    final String family;
    /**
     * Rebuilt for each test, which also rebinds port 8765 and resets the served paths.
     */
    PodcastScreenHost host;

    public Podcast14644Test() {
        this("Podcast14644");
    }

    /**
     * Package-private so a same-package subclass such as Podcast14648Test can run these tests with
     * its own family.
     */
    Podcast14644Test(String family) {
        this.family = family;
    }

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask background work inline on the calling thread, so the feed fetch completes
        // during the screen's creation and its result arrives when the host idles the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = new PodcastScreenHost(family, family.toLowerCase());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void listShowsFeedEpisodesOverBackground() throws Exception {
        SherlockListActivity list = host.list();
        // The feed carries only two items, so the last two rows, including the live stream at row
        // 3, come from the screen itself.
        assertEquals(4, list.getListAdapter().getCount());
        assertEquals("Episode One", text(row(list.getListView(), 0), R.id.title_text));
        assertEquals("The first one", text(row(list.getListView(), 0), R.id.description_text));
        assertTrue(text(row(list.getListView(), 0), R.id.date_text).contains("2024"));
        assertEquals("Live stream", text(row(list.getListView(), 3), R.id.title_text));
        assertNotNull(((ImageView) list.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void feedIsExpandedSavedReloadedAndRefreshed() throws Exception {
        // The first opening in this test finds no saved playlist, so it both expands and saves the
        // feed.
        host.list();
        assertNotNull(host.broadcast(P + family + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
        assertNotNull(host.broadcast(P + family + ".PlaylistManager.broadcast.PLAYLIST_SAVED"));
        assertTrue(new File(host.app.getFilesDir(), family + "_playlist.json").exists());
        // Cleared so the checks below see only the second opening's broadcasts.
        shadowOf(host.app).clearBroadcastIntents();

        SherlockListActivity list = host.list();
        assertNotNull(host.broadcast(P + family + ".PlaylistManager.broadcast.PLAYLIST_LOADED"));
        // Reopening loads the saved file and must not expand again; refresh below is what expands
        // it.
        assertNull(host.broadcast(P + family + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
        assertEquals("Episode Two", text(row(list.getListView(), 1), R.id.title_text));
        host.option(list, R.id.refresh);
        assertNotNull(host.broadcast(P + family + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
        assertEquals(4, list.getListAdapter().getCount());
    }

    @Test
    public void rowOpensEpisodeWithItsDetails() throws Exception {
        SherlockActivity episode = host.episode(host.list(), 1);
        assertEquals("Episode Two", text(episode, R.id.title_text));
        // Track text counts from one over all four rows, so row 1 reads "2 of 4".
        assertEquals("2 of 4", text(episode, R.id.track_text));
        assertEquals("The second one", text(episode, R.id.description_text));
        assertTrue(text(episode, R.id.date_text).length() > 0);
    }

    @Test
    public void playPauseSeekRewindStopAndGoToCurrentTrack() throws Exception {
        SherlockListActivity list = host.list();
        SherlockActivity episode = host.episode(list, 1);
        host.tap(episode, R.id.play);
        assertTrue(host.audio.isPlaying());
        // Checks the item the service holds, not only its URL.
        assertEquals(host.base + "ep2.mp3", host.audio.getCurrentItem().getUri());

        host.tap(episode, R.id.pause);
        assertTrue(host.audio.isPaused());

        SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
        // 30000 ms is half the 60000 ms length the host registers for each track; idle runs the
        // posted seek.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        PodcastScreenHost.idle();
        assertEquals(30000, host.audio.getPosition());
        host.option(episode, R.id.rewind);
        assertEquals(0, host.audio.getPosition());

        host.option(list, R.id.goto_current_track);
        // The current track is row 1, so the started screen must carry TRACK_INDEX 1; the default
        // -1 makes a missing extra fail.
        assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
        host.option(episode, R.id.stop);
        assertTrue(host.audio.isStopped());
    }

    @Test
    public void downloadThenDeleteThroughTheCache() throws Exception {
        SherlockActivity episode = host.episode(host.list(), 0);
        String uri = host.base + "ep1.mp3";
        // The download option pins the file, and once the started services have run the cache
        // reports it DOWNLOADED.
        host.option(episode, R.id.download);
        assertTrue(host.cache.isPinned(uri));
        assertEquals(CacheState.DOWNLOADED, host.cache.getItemState(uri));
        assertEquals(CacheState.DOWNLOADED.getLabel(episode), text(episode, R.id.status_text));

        host.option(episode, R.id.delete);
        assertTrue(!host.cache.isPinned(uri));
    }

    @Test
    public void repeatModeIsSetOnTheServiceAndKept() throws Exception {
        SherlockListActivity list = host.list();
        host.option(list, R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());
        assertEquals("ALL_TRACKS", host.app.getSharedPreferences(P + "SoundBoardActivity", 0).getString("REPEAT_MODE", null));
    }

    @Test
    public void shareAndPreferencesAndDownloadFirstPlayMode() throws Exception {
        SherlockListActivity list = host.list();
        // Context action group 4 on row 0 shares the first track's text.
        host.choose(list, 4, 0);
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Episode One"));
        host.option(list, R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // commit is synchronous, so the play tap below already reads DOWNLOAD as the play mode.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        SherlockActivity episode = host.episode(list, 0);
        // With the download-first mode, play pins ep1.mp3 through the cache once tap has run the
        // started services.
        host.tap(episode, R.id.play);
        assertTrue(host.cache.isPinned(host.base + "ep1.mp3"));
    }

    @Test
    public void downloadFirstPlayWithoutStorageSaysSo() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        SherlockActivity episode = host.episode(host.list(), 0);
        // Changed only after the episode screen is built, since the host's constructor set storage
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        episode.findViewById(R.id.play).performClick();
        assertEquals(episode.getString(R.string.error_external_storage_not_available), ShadowToast.getTextOfLatestToast());
        // The refused play must leave nothing pinned.
        assertTrue(!host.cache.isPinned(host.base + "ep1.mp3"));
    }

    @Test
    public void controlBarDrivesPlayback() throws Exception {
        SherlockListActivity list = host.list();
        // Shared checks: next, play, prev, pause, stop, then three repeat-box taps through
        // ONE_TRACK, ALL_TRACKS and OFF with their toasts.
        host.controlBar(list);
    }

    @Test
    public void deleteIsOfferedForADownloadedEpisode() throws Exception {
        host.deleteIsOfferedOnceDownloaded(host.list());
    }

    @Test
    public void liveStreamPlaysBeforeTheCacheServiceBinds() throws Exception {
        // Binding to the cache service with this action now fails, so the test shows that playing
        // does not wait for that bind.
        shadowOf(host.app).declareActionUnbindable(P + "AudioCache.action.START");
        SherlockActivity episode = host.episode(host.list(), 3);
        host.tap(episode, R.id.play);
        // Row 3 is the live stream, whose URL is base + "live".
        assertEquals(host.base + "live", host.audio.getCurrentUrl());
        // The stream's status page read ends in an error; it is awaited so it reaches no later test.
        PodcastScreenHost.await(() -> host.audio.isStopped());
    }

    /**
     * Pausing the second episode makes it current; a seek on the first episode's screen must then
     * store a position for that track alone.
     */
    @Test
    public void seekOnAnEpisodeNotPlayingKeepsItsOwnPosition() throws Exception {
        SherlockListActivity list = host.list();
        SherlockActivity playing = host.episode(list, 1);
        host.tap(playing, R.id.play);
        host.tap(playing, R.id.pause);
        SherlockActivity episode = host.episode(list, 0);
        SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 20000, true);
        // Read right after the listener call without idling, so the cache position must be written
        // synchronously.
        assertEquals(20000, host.cache.getPosition(host.base + "ep1.mp3"));
        assertEquals(0, host.cache.getPosition(host.base + "ep2.mp3"));
    }
}
