/*
 * Tests one podcast screen family by calling the screens' onContextItemSelected and
 * onOptionsItemSelected directly, with items built by context() and host.menu(). After each call,
 * the host's services run so that the work the call started finishes before the checks. setUp
 * builds a fresh host and opens the list for each test, and the family comes through the
 * constructor, so subclasses rerun every test on their own screens and add their own. Besides the
 * list, playback, download, repeat and share checks, it covers returning to a stopped list,
 * cancelling a download without error, and refreshing while stopped.
 */
package com.mivorio.dev510348.app502658;

import static com.mivorio.dev510348.app502658.PodcastScreenHost.P;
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

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The Podcast14628 screens' jobs, each started from the dashboard. Podcast14629Test runs them on its
 * own screens; Podcast14626Test too, with a job more.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast14628Test {
    /**
     * Family name; it picks the screens and the saved playlist file and forms the manager prefix.
     */
    final String family;
    /**
     * Playlist manager broadcast prefix, e.g. P + "Podcast14628.PlaylistManager.broadcast." for
     * this class's own family.
     */
    final String manager;
    PodcastScreenHost host;
    SherlockListActivity list;

    public Podcast14628Test() {
        this("Podcast14628");
    }

    /**
     * Package-private so subclasses can pass their own family.
     */
    Podcast14628Test(String family) {
        this.family = family;
        manager = P + family + ".PlaylistManager.broadcast.";
    }

    @Before
    public void setUp() throws Exception {
        host = new PodcastScreenHost(family);
        // Opened before each test; most tests act on this list screen.
        list = host.list();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void listShowsFeedEpisodesOverBackground() {
        assertEquals(4, list.getListAdapter().getCount());
        assertEquals("Episode One", text(row(list.getListView(), 0), R.id.title_text));
        assertEquals("The first one", text(row(list.getListView(), 0), R.id.description_text));
        assertTrue(text(row(list.getListView(), 1), R.id.date_text).contains("2024"));
        // "Podcast14628" yields the expected title "Podcast 14628 bonus episode".
        assertEquals(family.replace("Podcast", "Podcast ") + " bonus episode", text(row(list.getListView(), 2), R.id.title_text));
        assertNotNull(((ImageView) list.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void feedIsExpandedSavedReloadedAndRefreshed() throws Exception {
        // setUp's list open expanded the feed once and saved it to the family's JSON file.
        assertEquals(1, host.count(manager + "PLAYLIST_EXPANDED"));
        assertNotNull(host.broadcast(manager + "PLAYLIST_SAVED"));
        assertTrue(new File(host.app.getFilesDir(), family + "_playlist.json").exists());
        SherlockListActivity again = host.list();
        assertNotNull(host.broadcast(manager + "PLAYLIST_LOADED"));
        assertEquals("Episode Two", text(row(again.getListView(), 1), R.id.title_text));
        // Refresh goes straight to the second screen; runServices finishes the expansion it
        // starts, making the count two.
        again.onOptionsItemSelected(host.menu(R.id.refresh));
        host.runServices();
        assertEquals(2, host.count(manager + "PLAYLIST_EXPANDED"));
    }

    @Test
    public void rowOpensItsEpisode() throws Exception {
        SherlockActivity episode = host.episode(list, 1);
        assertEquals("Episode Two", text(episode, R.id.title_text));
        // Row 1 is the second of four episodes, hence "2 of 4".
        assertEquals("2 of 4", text(episode, R.id.track_text));
        assertEquals("The second one", text(episode, R.id.description_text));
    }

    @Test
    public void playbackActsThroughAudioService() throws Exception {
        // context(1, n) targets row 1, which is ep2.mp3; runServices after each choice lets the
        // service reach the state checked next.
        list.onContextItemSelected(context(1, 14));
        host.runServices();
        assertTrue(host.audio.isPlaying());
        assertEquals(host.base + "ep2.mp3", host.audio.getCurrentUrl());
        list.onContextItemSelected(context(1, 16));
        host.runServices();
        assertTrue(host.audio.isPaused());
        SherlockActivity episode = host.episode(list, 0);
        // Although the episode screen was opened at row 0, the current-track option switches it to
        // Episode Two, the one playing.
        episode.onOptionsItemSelected(host.menu(R.id.goto_current_track));
        assertEquals("Episode Two", text(episode, R.id.title_text));
        SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
        // Called directly with fromUser true, as a drag to 20000 ms would be; idle() runs posted
        // main-thread work before the position is read.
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
        SherlockActivity episode = host.episode(list, 0);
        // runServices completes the download, so the pin and the Downloaded label can be checked.
        episode.onOptionsItemSelected(host.menu(R.id.download));
        host.runServices();
        assertTrue(host.cache.isPinned(uri));
        assertEquals(host.app.getString(R.string.cache_state_downloaded), text(episode, R.id.status_text));
        episode.onOptionsItemSelected(host.menu(R.id.delete));
        // The delete ends with a DELETED broadcast from the cache, and the toast is checked only
        // after that broadcast.
        PodcastScreenHost.await(() -> host.broadcast(P + "AudioCache.broadcast.DELETED") != null);
        assertEquals(host.app.getString(R.string.downloaded_file_deleted), toast());
        // Marking ep1 as downloading lets the row-0 choice send the downloader's cancel;
        // getNextStartedService takes that intent off the started list.
        host.cache.putState(uri, CacheState.DOWNLOADING);
        list.onContextItemSelected(context(0, 13));
        assertEquals(P + "FileDownloader.action.CANCEL", shadowOf(host.app).getNextStartedService().getAction());
        // This choice downloads ep1 again and starts playing it.
        list.onContextItemSelected(context(0, 11));
        host.runServices();
        assertTrue(host.cache.isPinned(uri));
        assertTrue(host.audio.isPlaying());
    }

    @Test
    public void repeatIsSetOnTheServiceAndKept() {
        list.onOptionsItemSelected(host.menu(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());
        // The mode is kept by its enum name under REPEAT_MODE in the SoundBoardActivity
        // preferences.
        assertEquals("ALL_TRACKS", host.app.getSharedPreferences(P + "SoundBoardActivity", 0).getString("REPEAT_MODE", null));
    }

    @Test
    public void shareAndPreferencesAndDefaultPlayMode() throws Exception {
        list.onContextItemSelected(context(0, 4));
        Intent share = shadowOf(list).getNextStartedActivity();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Episode One"));
        list.onOptionsItemSelected(host.menu(R.id.preferences));
        assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // commit() writes at once, so the episode screen opened next reads DOWNLOAD; play then
        // pins ep1 and plays it.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        SherlockActivity episode = host.episode(list, 0);
        host.tap(episode, R.id.play);
        assertTrue(host.cache.isPinned(host.base + "ep1.mp3"));
        assertTrue(host.audio.isPlaying());
    }

    @Test
    public void downloadWithoutStorageSaysSo() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        SherlockActivity episode = host.episode(list, 0);
        // Storage is unmounted after the screen opens, so clicking play with the download mode set
        // must show the storage error toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        episode.findViewById(R.id.play).performClick();
        assertEquals(host.app.getString(R.string.error_external_storage_not_available), toast());
    }

    @Test
    public void controlBarDrivesPlayback() throws Exception {
        host.controlBar(list);
    }

    @Test
    public void returningToTheListKeepsPlaybackStopped() throws Exception {
        list.onContextItemSelected(context(1, 14));
        host.runServices();
        assertTrue(host.audio.isPlaying());
        list.onContextItemSelected(context(1, 17));
        host.runServices();
        assertTrue(host.audio.isStopped());
        // Pause, stop, restart, start and resume, in the platform's order, bring the list back;
        // idle() runs what that posts, and playback must still be stopped.
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(list);
        instrumentation.callActivityOnStop(list);
        instrumentation.callActivityOnRestart(list);
        instrumentation.callActivityOnStart(list);
        instrumentation.callActivityOnResume(list);
        PodcastScreenHost.idle();
        assertTrue(host.audio.isStopped());
    }

    @Test
    public void cancellingADownloadReportsNoError() throws Exception {
        String uri = host.base + "ep1.mp3";
        list.onContextItemSelected(context(0, 11));
        host.runServices();
        // After ep1 is downloaded, it is marked downloading so the cancel choice applies; the
        // cancel must not produce an ERROR state or an invalid-parameters toast.
        host.cache.putState(uri, CacheState.DOWNLOADING);
        host.choose(list, 13, 0);
        assertTrue(host.cache.getItemState(uri) != CacheState.ERROR);
        assertTrue(!host.app.getString(R.string.error_invalid_parameters).equals(toast()));
    }

    @Test
    public void deleteIsOfferedForADownloadedEpisode() throws Exception {
        host.deleteIsOfferedOnceDownloaded(list);
    }

    @Test
    public void refreshWhileStoppedKeepsTheEpisode() throws Exception {
        // Runs the host's refresh-while-stopped check against this family's list.
        host.refreshKeepsTheStoppedEpisode(list);
    }
}
