/*
 * Runs one family's list and episode screens against the host's local feed server, with
 * AudioService and AudioCacheService bound in-process, and checks the results on the services, the
 * cache, broadcasts, preferences, toasts and started intents. Each test gets a fresh
 * PodcastScreenHost and a list screen opened from the dashboard in setUp. The server is stopped in
 * tearDown, which frees port 8765 for the next test. The family name picks both the screen classes
 * and the URL path, so a subclass that passes another name reruns every test on its own screens;
 * the last three tests hand the whole job to shared host methods.
 */
package com.mivorio.dev510348.app502658;

import static com.mivorio.dev510348.app502658.PodcastScreenHost.P;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.row;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The Podcast14630 screens' jobs, each started from the dashboard, over a feed on 127.0.0.1:8765.
 * Podcast14643Test runs the same jobs on its own family's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast14630Test {
    /**
     * Doubles as the class-name suffix of the screens (P + family, P + family + "_Episode"), as
     * the prefix of the broadcast actions and of the saved playlist file, and, lowercased, as the
     * URL path.
     */
    final String family;
    PodcastScreenHost host;
    /**
     * Opened once per test in setUp, so every test starts after the feed has already been fetched,
     * expanded and saved.
     */
    SherlockListActivity list;

    public Podcast14630Test() {
        this("Podcast14630");
    }

    /**
     * Package-private so that a same-package subclass such as Podcast14643Test can reuse every
     * test with its own family.
     */
    Podcast14630Test(String family) {
        this.family = family;
    }

    @Before
    public void setUp() throws Exception {
        // Runs each AsyncTask's background work inline on the calling thread, so the feed fetch
        // finishes inside the calls that start it and the looper idling in the host delivers its
        // result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = new PodcastScreenHost(family, family.toLowerCase());
        list = host.list();
    }

    @After
    public void tearDown() {
        // Stops the server with no delay so the next test's host can bind 8765 again.
        host.stop();
    }

    @Test
    public void listShowsFeedEpisodesOverBackground() {
        // The served feed has only two items, so the two rows beyond them come from the screen
        // itself.
        assertEquals(4, list.getListAdapter().getCount());
        assertEquals("Episode One", text(row(list.getListView(), 0), R.id.title_text));
        assertEquals("The first one", text(row(list.getListView(), 0), R.id.description_text));
        assertTrue(text(row(list.getListView(), 0), R.id.date_text).contains("2024"));
        // For "Podcast14630" the replace yields "Podcast 14630 bonus episode", the title of row 2.
        assertEquals(family.replace("Podcast", "Podcast ") + " bonus episode", text(row(list.getListView(), 2), R.id.title_text));
        assertNotNull(((ImageView) list.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void feedIsSavedReopeningLoadsItAndRefreshExpandsAgain() throws Exception {
        // setUp's opening already saved the playlist; broadcast returns the last matching intent,
        // or null if none was sent.
        assertNotNull(host.broadcast(P + family + ".PlaylistManager.broadcast.PLAYLIST_SAVED"));
        assertTrue(new File(host.app.getFilesDir(), family + "_playlist.json").exists());
        // Clearing here leaves only the second opening's broadcasts for the checks that follow.
        shadowOf(host.app).clearBroadcastIntents();
        SherlockListActivity again = host.list();
        assertNotNull(host.broadcast(P + family + ".PlaylistManager.broadcast.PLAYLIST_LOADED"));
        // A reopening that finds the saved file loads it and must not expand the feed again.
        assertNull(host.broadcast(P + family + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
        assertEquals("Episode Two", text(row(again.getListView(), 1), R.id.title_text));
        // Refresh expands the feed again and keeps the four rows.
        host.option(again, R.id.refresh);
        assertNotNull(host.broadcast(P + family + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
        assertEquals(4, again.getListAdapter().getCount());
    }

    @Test
    public void rowOpensItsEpisode() throws Exception {
        SherlockActivity episode = host.episode(list, 1);
        assertEquals("Episode Two", text(episode, R.id.title_text));
        // The track text counts from one over all four rows: position 1 reads "2 of 4".
        assertEquals("2 of 4", text(episode, R.id.track_text));
        assertEquals("The second one", text(episode, R.id.description_text));
    }

    @Test
    public void playbackControlsActThroughAudioService() throws Exception {
        // Context action group 14 on row 2 makes the bonus track current before any episode screen
        // is open.
        host.choose(list, 14, 2);
        assertEquals(host.base + "bonus.mp3", host.audio.getCurrentUrl());
        SherlockActivity episode = host.episode(list, 0);
        host.tap(episode, R.id.play);
        assertTrue(host.audio.isPlaying());
        assertEquals(host.base + "ep1.mp3", host.audio.getCurrentUrl());
        SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
        // 5000 ms lies inside the 60000 ms length the host registers for each track; idle then
        // runs the seek posted to the main looper.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5000, true);
        PodcastScreenHost.idle();
        assertEquals(5000, host.audio.getPosition());
        host.tap(episode, R.id.pause);
        assertTrue(host.audio.isPaused());
        // Rewind on the paused track puts the position back to 0.
        host.option(episode, R.id.rewind);
        assertEquals(0, host.audio.getPosition());
        SherlockActivity other = host.episode(list, 1);
        // The second episode screen shows Episode Two, but going to the current track switches it
        // to the playing Episode One.
        host.option(other, R.id.goto_current_track);
        assertEquals("Episode One", text(other, R.id.title_text));
        host.option(other, R.id.stop);
        assertTrue(host.audio.isStopped());
    }

    @Test
    public void downloadsGoThroughTheCacheAndShowTheirState() throws Exception {
        SherlockActivity episode = host.episode(list, 0);
        String uri = host.base + "ep1.mp3";
        // Context item 12 on the first episode's screen pins its file; runServices plays the
        // system's part for the download started here.
        episode.onContextItemSelected(new RoboMenuItem(12));
        host.runServices();
        assertTrue(host.cache.isPinned(uri));
        assertEquals(CacheState.DOWNLOADED.getLabel(episode), text(episode, R.id.status_text));
        host.option(episode, R.id.delete);
        assertFalse(host.cache.isPinned(uri));
        assertEquals(episode.getString(R.string.status_deleted), text(episode, R.id.status_text));
        // After the delete, context item 11 on the same screen ends with AudioService playing once
        // the started services have run.
        episode.onContextItemSelected(new RoboMenuItem(11));
        host.runServices();
        assertTrue(host.audio.isPlaying());
        // Marking the second track as downloading makes item 13 on its screen start a cancel; no
        // runServices follows, so that intent is still queued to be read.
        host.cache.putState(host.base + "ep2.mp3", CacheState.DOWNLOADING);
        host.episode(list, 1).onContextItemSelected(new RoboMenuItem(13));
        assertEquals(P + "FileDownloader.action.CANCEL", shadowOf(host.app).getNextStartedService().getAction());
    }

    @Test
    public void repeatModeIsSetOnTheServiceAndKept() throws Exception {
        host.option(list, R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, host.audio.getRepeatMode());
        // Mode 0 opens the preferences file privately; the mode is kept under REPEAT_MODE as the
        // enum constant's name.
        assertEquals("ALL_TRACKS", host.app.getSharedPreferences(P + "SoundBoardActivity", 0).getString("REPEAT_MODE", null));
    }

    @Test
    public void shareSendsTrackTextAndPreferencesDecidePlay() throws Exception {
        host.option(list, R.id.share);
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Episode One"));
        // Context action group 4 on row 1 shares that row's track, so the text names Episode Two.
        host.choose(list, 4, 1);
        assertTrue(shadowOf(list).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("Episode Two"));
        host.option(list, R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // commit writes synchronously, so the episode's play button reads DOWNLOAD as the play
        // mode.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        host.episode(list, 1).findViewById(R.id.play).performClick();
        host.runServices();
        assertTrue(host.cache.isPinned(host.base + "ep2.mp3"));
    }

    @Test
    public void downloadFirstWithoutStorageSaysSo() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        SherlockActivity episode = host.episode(list, 0);
        // Set only after the episode screen is built, since the host's constructor left storage
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        episode.findViewById(R.id.play).performClick();
        assertEquals(episode.getString(R.string.error_external_storage_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void controlBarDrivesPlayback() throws Exception {
        // Runs the shared control-bar checks: next, play, prev, pause, stop, then three repeat-box
        // taps through ONE_TRACK, ALL_TRACKS and OFF.
        host.controlBar(list);
    }

    @Test
    public void deleteIsOfferedForADownloadedEpisode() throws Exception {
        // Delete is hidden on the first episode until its download pins the file.
        host.deleteIsOfferedOnceDownloaded(list);
    }

    @Test
    public void refreshWhileStoppedKeepsTheEpisode() throws Exception {
        // Next, play, stop, refresh, play must play ep2.mp3 again, so the refresh does not reset
        // the chosen episode.
        host.refreshKeepsTheStoppedEpisode(list);
    }
}
