/*
 * Exercises one screen family's podcast list and episode screens under Robolectric. Each test gets
 * a fresh PodcastScreenHost, and setUp opens its list screen, so every test starts on a populated
 * list; tearDown stops the host afterwards. The family name is a constructor argument, so a
 * subclass reruns every test against its own screens, and both the playlist broadcast prefix and
 * the saved playlist file name derive from it. Tests act through the host's menu, context and tap
 * helpers, then check the result on the host's audio and cache services, broadcasts, files,
 * preferences, rows and toasts.
 */
package com.mivorio.dev510348.app502658;

import static com.mivorio.dev510348.app502658.PodcastScreenHost.P;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.context;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.row;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.text;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The Podcast14622 screens' jobs, each started from the dashboard; Podcast14623Test runs them on its own screens. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14622Test {
    /**
     * Screen family under test; it also names the saved playlist file, e.g.
     * "Podcast14622_playlist.json".
     */
    final String family;
    /**
     * Prefix for the playlist manager's broadcast actions; a test appends the event name, so this
     * family gives P + "Podcast14622.PlaylistManager.broadcast.PLAYLIST_SAVED".
     */
    final String manager;
    PodcastScreenHost host;
    SherlockListActivity list;

    public Podcast14622Test() {
        this("Podcast14622");
    }

    /**
     * Package-private so a subclass can pass its own family; the manager prefix is computed once
     * here from it.
     */
    Podcast14622Test(String family) {
        this.family = family;
        manager = P + family + ".PlaylistManager.broadcast.";
    }

    @Before
    public void setUp() throws Exception {
        host = new PodcastScreenHost(family);
        list = host.list();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed or not, so the host is stopped each time.
        host.stop();
    }

    @Test
    public void listOpensWithEpisodesOverBackground() {
        // The feed yields four rows; rows 0 to 2 are checked by their text, and the date only for
        // the year it contains.
        assertEquals(4, list.getListAdapter().getCount());
        assertEquals("Episode One", text(row(list.getListView(), 0), R.id.title_text));
        assertEquals("The first one", text(row(list.getListView(), 0), R.id.description_text));
        assertTrue(text(row(list.getListView(), 1), R.id.date_text).contains("2024"));
        assertEquals("Bonus episode", text(row(list.getListView(), 2), R.id.title_text));
        assertNotNull(((ImageView) list.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void feedIsExpandedSavedReloadedAndRefreshed() throws Exception {
        // The one expansion so far is the one made when setUp opened the list, and the expanded
        // playlist was saved to the family's JSON file.
        assertEquals(1, host.count(manager + "PLAYLIST_EXPANDED"));
        assertNotNull(host.broadcast(manager + "PLAYLIST_SAVED"));
        assertTrue(new File(host.app.getFilesDir(), family + "_playlist.json").exists());

        // A second list screen must load the saved playlist instead of expanding the feed again,
        // so the expansion count stays at one.
        SherlockListActivity again = host.list();
        assertNotNull(host.broadcast(manager + "PLAYLIST_LOADED"));
        assertEquals(1, host.count(manager + "PLAYLIST_EXPANDED"));
        assertEquals("Episode Two", text(row(again.getListView(), 1), R.id.title_text));

        // Refresh expands the feed anew, raising the count to two, and leaves the four rows in
        // place.
        host.option(list, R.id.refresh);
        assertEquals(2, host.count(manager + "PLAYLIST_EXPANDED"));
        assertEquals(4, list.getListAdapter().getCount());
    }

    @Test
    public void tappingRowOpensItsEpisode() throws Exception {
        SherlockActivity episode = host.episode(list, 1);
        assertEquals("Episode Two", text(episode, R.id.title_text));
    }

    @Test
    public void playbackGoesThroughAudioService() throws Exception {
        // Every context choice here targets row 0, whose episode is ep1.mp3; the service state is
        // checked after each, going from playing to paused and back to playing.
        host.choose(list, 14, 0);
        assertTrue(host.audio.isPlaying());
        assertEquals(host.base + "ep1.mp3", host.audio.getCurrentUrl());
        host.choose(list, 16, 0);
        assertTrue(host.audio.isPaused());
        host.choose(list, 15, 0);
        assertTrue(host.audio.isPlaying());

        host.option(list, R.id.goto_current_track);
        SherlockActivity episode = host.episode(list);
        assertEquals("Episode One", text(episode, R.id.title_text));
        SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true, as a drag to 20000 ms would; idle()
        // runs the posted main-thread work so the seek reaches the service before the position is
        // read.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20000, true);
        PodcastScreenHost.idle();
        assertEquals(20000, host.audio.getPosition());

        host.choose(list, 18, 0);
        assertEquals(0, host.audio.getPosition());
        host.choose(list, 17, 0);
        assertTrue(host.audio.isStopped());
    }

    /** Back on the list the cache is on, so a downloaded episode plays its copy, and its screen follows it as itself. */
    @Test
    public void aDownloadedEpisodePlaysAsItself() throws Exception {
        String ep1 = host.base + "ep1.mp3";
        host.option(host.episode(list, 0), R.id.download);
        // Registers the downloaded file's path with ShadowMediaPlayer as a 60000 ms track with no
        // preparation delay, so the player can open the local copy.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.cache.getDownloadPath(ep1)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // A full pause, stop, restart, start and resume of the list, in the platform's order,
        // brings the test back to the list; runServices then finishes the service work that return
        // queued.
        instrumentation.callActivityOnPause(list);
        instrumentation.callActivityOnStop(list);
        instrumentation.callActivityOnRestart(list);
        instrumentation.callActivityOnStart(list);
        instrumentation.callActivityOnResume(list);
        host.runServices();
        SherlockActivity episode = host.episode(list, 0);
        host.tap(episode, R.id.play);
        // Waits until the service plays the local copy rather than the stream, then checks that
        // the pause button is shown.
        PodcastScreenHost.await(() -> host.audio.isPlayingLocal());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
        // After a seek to 20000 ms, a timer tick has the service record the position, and the
        // cache must then hold at least 20000 for ep1.
        host.audio.seekTo(20000);
        PodcastScreenHost.idle();
        host.audio.handleTimerTick();
        PodcastScreenHost.idle();
        assertTrue(host.cache.getPosition(ep1) >= 20000);
    }

    @Test
    public void downloadsGoThroughAudioCacheService() throws Exception {
        String ep2 = host.base + "ep2.mp3";
        // Row 1 is ep2.mp3; this choice must leave it DOWNLOADED with its file on disk and the
        // row's status showing that state's label.
        host.choose(list, 12, 1);
        assertEquals(CacheState.DOWNLOADED, host.cache.getItemState(ep2));
        assertTrue(new File(host.cache.getDownloadPath(ep2)).exists());
        assertEquals(CacheState.DOWNLOADED.getLabel(list), text(row(list.getListView(), 1), R.id.status_text));

        // The unpin completes off the main thread, so the test awaits it before checking the pin
        // and the deletion toast.
        host.choose(list, 19, 1);
        PodcastScreenHost.await(() -> !host.cache.isPinned(ep2));
        assertFalse(host.cache.isPinned(ep2));
        assertEquals(list.getString(R.string.downloaded_file_deleted), toast());

        host.choose(list, 11, 1);
        assertTrue(host.cache.isPinned(ep2));
        assertTrue(host.audio.isPlaying());
        assertEquals(ep2, host.audio.getCurrentUrl());

        String ep1 = host.base + "ep1.mp3";
        // Marking ep1 as downloading first makes the row-0 choice ask the downloader to cancel;
        // the started service intent must carry the cancel action and ep1's URI in its FROM_URI
        // extra.
        host.cache.putState(ep1, CacheState.DOWNLOADING);
        list.onContextItemSelected(context(0, 13));
        Intent cancel = shadowOf(host.app).getNextStartedService();
        assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(ep1, cancel.getStringExtra(P + "extra.FROM_URI"));
    }

    @Test
    public void repeatIsSetOnServiceAndKept() throws Exception {
        host.option(list, R.id.repeat_mode_single);
        assertEquals(RepeatMode.ONE_TRACK, host.audio.getRepeatMode());
        // The mode is kept by its enum name under REPEAT_MODE in the SoundBoardActivity
        // preferences.
        assertEquals("ONE_TRACK", host.app.getSharedPreferences(P + "SoundBoardActivity", 0).getString("REPEAT_MODE", ""));
        host.option(list, R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());
    }

    @Test
    public void shareSendsTextAndPreferencesDecidePlay() throws Exception {
        host.choose(list, 4, 0);
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Episode One"));

        host.option(list, R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // commit() writes synchronously, so the episode screen opened next reads DOWNLOAD as its
        // default play mode; its buttons then pin ep1 and play it.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        SherlockActivity episode = host.episode(list, 0);
        host.tap(episode, R.id.buttons);
        assertTrue(host.cache.isPinned(host.base + "ep1.mp3"));
        assertTrue(host.audio.isPlaying());
    }

    @Test
    public void sharingAVanishedRowSaysSo() throws Exception {
        // Position 9 lies beyond the four rows, so no item can be found and an error toast appears
        // instead of a share.
        host.choose(list, 4, 9);
        assertEquals(list.getString(R.string.error_could_not_get_selected_item), toast());
    }

    @Test
    public void episodeDeletesItsDownload() throws Exception {
        SherlockActivity episode = host.episode(list, 1);
        host.option(episode, R.id.download);
        File file = new File(host.cache.getDownloadPath(host.base + "ep2.mp3"));
        assertTrue(file.exists());
        host.option(episode, R.id.delete);
        // The toast comes after the file is gone, once the delete's result is back on the main thread.
        PodcastScreenHost.await(() -> list.getString(R.string.downloaded_file_deleted).equals(toast()));
        assertFalse(file.exists());
        assertEquals(list.getString(R.string.downloaded_file_deleted), toast());
    }

    @Test
    public void aFailedDownloadSaysWhy() throws Exception {
        // Setting missing before the download makes ep2's fetch fail; the error label must show on
        // both the row and the episode screen, and the toast gives the HTTP status.
        host.missing = "ep2.mp3";
        SherlockActivity episode = host.episode(list, 1);
        host.option(episode, R.id.download);
        String failed = CacheState.ERROR.getLabel(list);
        assertEquals(failed, text(row(list.getListView(), 1), R.id.status_text));
        assertEquals(failed, text(episode, R.id.status_text));
        assertEquals("HTTP 404 Not Found", toast());
    }

    @Test
    public void controlBarDrivesPlayback() throws Exception {
        host.controlBar(list);
    }

    @Test
    public void deleteIsOfferedForADownloadedEpisode() throws Exception {
        host.deleteIsOfferedOnceDownloaded(list);
    }
}
