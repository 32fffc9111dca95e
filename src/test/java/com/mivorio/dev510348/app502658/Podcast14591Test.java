/*
 * Drives the Podcast14591 list screen and its episode screen through a new PodcastScreenHost for
 * each test. Results are checked on the host's AudioService and AudioCacheService, and on recorded
 * broadcasts, files, toasts and started intents. Each test opens the list first and reaches an
 * episode screen only from it, by a row click or a menu option. The feed gives four rows, so
 * positions 0 to 3 are the valid rows. Broadcast checks depend on order: the recorded broadcasts
 * are cleared between the first and second open, so the checks after that apply only to the second
 * open.
 */
package com.mivorio.dev510348.app502658;

import static com.mivorio.dev510348.app502658.PodcastScreenHost.row;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.ListPreference;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The Podcast14591 screens' jobs, each started from the dashboard, on PodcastScreenHost. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14591Test {
    /**
     * Prefix for action and preference names. broadcast(), the preferences file name and the
     * CANCEL check all build full names from it.
     */
    static final String P = "com.mivorio.dev510348.app502658.";
    /**
     * URL root that each episode's audio sits under, so row 0 plays BASE + "ep1.mp3" and row 1
     * plays BASE + "ep2.mp3".
     */
    static final String BASE = "http://localhost:8765/Podcast14591/";
    PodcastScreenHost host;
    /**
     * Copied from the host in setUp, so assertions read the same service instances that the
     * screens drive.
     */
    AudioService audio;
    AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        // JUnit runs tearDown after every test, passed or failed, so each host is stopped.
        host = new PodcastScreenHost("Podcast14591");
        audio = host.audio;
        cache = host.cache;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Each call opens a new list activity. In the feed test, the second call is the one that must
     * load the saved playlist.
     */
    Podcast14591 openList() throws Exception {
        return host.open(Podcast14591.class);
    }

    /**
     * Calls the click handler directly with a null view and the position as both position and id,
     * so no row view is needed. host.next is expected to return the episode screen that this click
     * started from list.
     */
    Podcast14591_Episode openEpisode(Podcast14591 list, int position) throws Exception {
        list.onListItemClick(list.getListView(), null, position, position);
        return host.next(list, Podcast14591_Episode.class);
    }

    /**
     * Returns null when no broadcast with that action was recorded, which the feed test relies on.
     */
    Intent broadcast(String action) {
        return host.broadcast(P + action);
    }

    @Test
    public void listShowsFeedEpisodesWithDatesOverBackground() throws Exception {
        Podcast14591 list = openList();
        assertEquals(4, list.getListAdapter().getCount());
        View first = row(list.getListView(), 0);
        assertEquals("Episode One", text(first, R.id.title_text));
        assertEquals("The first one", text(first, R.id.description_text));
        // Only the year is checked, so the date format can change without breaking this test.
        assertTrue(text(first, R.id.date_text).contains("2024"));
        assertEquals("Bonus episode", text(row(list.getListView(), 2), R.id.title_text));
        assertNotNull(((ImageView) list.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void feedIsExpandedSavedThenReloadedAndRefreshed() throws Exception {
        openList();
        // On the first open there is no saved playlist, so the feed is expanded and then saved as
        // a JSON file in the app's files directory.
        assertNotNull(broadcast("Podcast14591.PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
        assertNotNull(broadcast("Podcast14591.PlaylistManager.broadcast.PLAYLIST_SAVED"));
        assertTrue(new File(host.app.getFilesDir(), "Podcast14591_playlist.json").exists());
        // Clearing here makes the null EXPANDED check below mean that the second open did not
        // expand the feed.
        shadowOf(host.app).clearBroadcastIntents();

        Podcast14591 list = openList();
        assertNotNull(broadcast("Podcast14591.PlaylistManager.broadcast.PLAYLIST_LOADED"));
        assertEquals(null, broadcast("Podcast14591.PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
        assertEquals("Episode Two", text(row(list.getListView(), 1), R.id.title_text));
        // Refresh expands the feed again, and the list still holds four rows afterward.
        host.option(list, R.id.refresh);
        assertNotNull(broadcast("Podcast14591.PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
        assertEquals(4, list.getListAdapter().getCount());
    }

    @Test
    public void rowOpensEpisodeWithItsDetails() throws Exception {
        Podcast14591_Episode episode = openEpisode(openList(), 1);
        assertEquals("Episode Two", text(episode, R.id.title_text));
        assertEquals("2 of 4", text(episode, R.id.track_text));
        assertTrue(text(episode, R.id.date_text).length() > 0);
        assertEquals("The second one", text(episode, R.id.description_text));
        assertEquals("", text(episode, R.id.status_text));
    }

    @Test
    public void streamPausesStopsRewindsSeeksAndGoesToCurrent() throws Exception {
        Podcast14591 list = openList();
        // contextTitles joins the menu titles, each followed by ';', as the full string in the
        // storage test shows.
        assertTrue(PodcastScreenHost.contextTitles(list, 0).contains("Stream;"));
        // This choice is checked only by its effects: the service must play row 0's URL, and the
        // row must show Playing.
        host.choose(list, 14, 0);
        assertTrue(audio.isPlaying());
        assertEquals(BASE + "ep1.mp3", audio.getCurrentUrl());
        assertEquals("Playing", text(row(list.getListView(), 0), R.id.status_text));
        host.choose(list, 16, 0);
        assertTrue(audio.isPaused());

        // Opens the episode for the track now loaded in the service (Episode One), even though
        // playback is paused.
        host.option(list, R.id.goto_current_track);
        Podcast14591_Episode episode = host.next(list, Podcast14591_Episode.class);
        assertEquals("Episode One", text(episode, R.id.title_text));
        SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
        // Simulates a user drag to 30000 ms. The label shows 0:30 at once (30000 / 1000 = 30 s),
        // but the service reports the new position only after idle() runs pending work.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        assertEquals("0:30", text(episode, R.id.time_current));
        PodcastScreenHost.idle();
        assertEquals(30000, audio.getPosition());
        host.option(episode, R.id.rewind);
        assertEquals(0, audio.getPosition());
        host.tap(episode, R.id.play);
        assertTrue(audio.isPlaying());
        // Stop is sent from the list screen, not the episode screen; both drive the same service.
        host.choose(list, 17, 0);
        assertTrue(audio.isStopped());
    }

    @Test
    public void downloadsGoThroughTheCache() throws Exception {
        Podcast14591 list = openList();
        Podcast14591_Episode episode = openEpisode(list, 1);
        // A download from the episode screen for row 1 must update the cache state, the status
        // text on both screens and a 30000-byte file.
        host.option(episode, R.id.download);
        String ep2 = BASE + "ep2.mp3";
        assertEquals(CacheState.DOWNLOADED, cache.getItemState(ep2));
        assertEquals("Downloaded", text(episode, R.id.status_text));
        assertEquals("Downloaded", text(row(list.getListView(), 1), R.id.status_text));
        File file = new File(cache.getDownloadPath(ep2));
        assertEquals(30000, file.length());

        // Makes AsyncTasks run inline on the calling thread, so the delete and its toast are done
        // before the next assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host.choose(list, 19, 1);
        assertTrue(!file.exists());
        assertEquals("The downloaded file was deleted.", ShadowToast.getTextOfLatestToast());

        // Playing row 0 by this choice must also leave its file marked DOWNLOADED in the cache.
        host.choose(list, 11, 0);
        assertTrue(audio.isPlaying());
        assertEquals(CacheState.DOWNLOADED, cache.getItemState(BASE + "ep1.mp3"));

        // Forcing DOWNLOADING on row 1 makes the next choice a cancel. The assertion expects a
        // started service carrying the FileDownloader CANCEL action.
        cache.putState(ep2, CacheState.DOWNLOADING);
        list.onContextItemSelected(PodcastScreenHost.context(1, 13));
        assertEquals(P + "FileDownloader.action.CANCEL", shadowOf(host.app).getNextStartedService().getAction());
    }

    @Test
    public void repeatModesReachServiceAndPreferences() throws Exception {
        Podcast14591 list = openList();
        // Repeat mode is stored in the preferences file named P + "SoundBoardActivity", under
        // REPEAT_MODE, as the enum name.
        android.content.SharedPreferences prefs = host.app.getSharedPreferences(P + "SoundBoardActivity", 0);
        int[] ids = {R.id.repeat_mode_single, R.id.repeat_mode_all, R.id.repeat_mode_off};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        // Menu ids and modes are paired by index. Starting at ONE_TRACK and ending at OFF, each
        // step checks a change away from the previous mode.
        for (int i = 0; i < ids.length; i++) {
            RepeatMode mode = modes[i];
            host.option(list, ids[i]);
            assertEquals(mode, audio.getRepeatMode());
            assertEquals(mode.name(), prefs.getString("REPEAT_MODE", null));
        }
    }

    @Test
    public void shareAndPreferredPlayMode() throws Exception {
        Podcast14591 list = openList();
        host.choose(list, 4, 0);
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the assertion message, so a failure shows what was actually
        // shared.
        assertTrue(text, text.startsWith("Listening to Episode One") && text.endsWith(BASE + "ep1.mp3"));

        host.option(list, R.id.preferences);
        PodcastPreferences screen = host.next(list, PodcastPreferences.class);
        ((ListPreference) screen.findPreference("DEFAULT_PLAY_MODE")).setValue("DOWNLOAD");
        Podcast14591_Episode episode = openEpisode(list, 1);
        assertEquals(PlayMode.DOWNLOAD, episode.playMode);
        // In DOWNLOAD mode, play first fetches the file. The cache then reports PLAYING, the file
        // exists and the service plays.
        host.tap(episode, R.id.play);
        assertEquals(CacheState.PLAYING, cache.getItemState(BASE + "ep2.mp3"));
        assertTrue(new File(cache.getDownloadPath(BASE + "ep2.mp3")).exists());
        assertTrue(audio.isPlaying());
    }

    @Test
    public void downloadFirstWithoutStorageSaysSoAndMenuLeavesOutRingtones() throws Exception {
        Podcast14591 list = openList();
        // Exact titles and their order for row 0; no ringtone entries appear.
        assertEquals("Download and Play;Download;Stream;Share;", PodcastScreenHost.contextTitles(list, 0));
        // Written straight to the default preferences before the episode opens, so that screen
        // starts in DOWNLOAD mode.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        Podcast14591_Episode episode = openEpisode(list, 0);
        // Storage is unmounted only after the episode is open, so only the play step sees it
        // missing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        episode.findViewById(R.id.play).performClick();
        assertEquals("External storage is not available.", ShadowToast.getTextOfLatestToast());
        assertTrue(audio.isStopped());
    }

    @Test
    public void controlBarDrivesPlayback() throws Exception {
        Podcast14591 list = openList();
        host.controlBar(list);
    }

    @Test
    public void deleteIsOfferedForADownloadedEpisode() throws Exception {
        host.deleteIsOfferedOnceDownloaded(host.list());
    }
}
