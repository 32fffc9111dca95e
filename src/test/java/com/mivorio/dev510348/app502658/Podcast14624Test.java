/*
 * Runs the podcast screen tests for one family, but each test opens its own list through the host,
 * so it can arrange things before the list appears, such as the default play mode. The family
 * comes through the constructor, so a subclass reruns every test on its own screens and overrides
 * playMode to read its episode screen's field. rowText and managerBroadcast shorten row lookups
 * and the family's playlist broadcasts. Broadcasts are checked for presence, with the sent list
 * cleared between list opens, rather than counted.
 */
package com.mivorio.dev510348.app502658;

import static com.mivorio.dev510348.app502658.PodcastScreenHost.P;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.context;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.row;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.text;
import static com.mivorio.dev510348.app502658.PodcastScreenHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.ListPreference;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The Podcast14624 screens' jobs, each started from the dashboard in a PodcastScreenHost.
 * Podcast14625Test runs them on its own screens, reading its episode screen's play mode.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast14624Test {
    /**
     * Family name; it selects the host's screens, the broadcast prefix and the saved playlist file
     * name.
     */
    final String family;
    PodcastScreenHost host;
    /**
     * Feed base taken from the host; episode URIs are built as base plus a file name such as
     * "ep1.mp3".
     */
    String base;

    public Podcast14624Test() {
        this("Podcast14624");
    }

    Podcast14624Test(String family) {
        this.family = family;
    }

    /** The play mode the episode screen took from the preferences. */
    PlayMode playMode(SherlockActivity episode) {
        // Subclasses whose episode screen keeps the mode in another field override this; the cast
        // throws ClassCastException for a screen of any other class.
        return ((Podcast14624_Episode) episode).preferredMode;
    }

    @Before
    public void setUp() throws Exception {
        // No list is opened here; each test calls host.list() itself at the point it needs.
        host = new PodcastScreenHost(family);
        base = host.base;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    String rowText(SherlockListActivity list, int position, int id) {
        return text(row(list.getListView(), position), id);
    }

    /**
     * Looks up the family's playlist manager broadcast by event name; the tests read null as not
     * sent.
     */
    Intent managerBroadcast(String name) {
        return host.broadcast(P + family + ".PlaylistManager.broadcast." + name);
    }

    @Test
    public void listShowsFeedEpisodesWithDatesOverBackground() throws Exception {
        SherlockListActivity list = host.list();
        assertEquals(4, list.getListAdapter().getCount());
        assertEquals("Episode One", rowText(list, 0, R.id.title_text));
        assertEquals("The first one", rowText(list, 0, R.id.description_text));
        assertTrue(rowText(list, 0, R.id.date_text).contains("2024"));
        // The expected title derives from the family: "Podcast14624" becomes "Podcast 14624 bonus
        // episode".
        assertEquals(family.replace("Podcast", "Podcast ") + " bonus episode", rowText(list, 2, R.id.title_text));
        assertNotNull(((ImageView) list.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void feedIsExpandedSavedThenReloadedAndRefreshed() throws Exception {
        host.list();
        assertNotNull(managerBroadcast("PLAYLIST_EXPANDED"));
        assertNotNull(managerBroadcast("PLAYLIST_SAVED"));
        assertTrue(new File(host.app.getFilesDir(), family + "_playlist.json").exists());
        // Clears the sent broadcasts so the checks after the second open see only what that open
        // sent.
        shadowOf(host.app).clearBroadcastIntents();

        SherlockListActivity list = host.list();
        assertNotNull(managerBroadcast("PLAYLIST_LOADED"));
        // The reload uses the saved file, so no expansion is broadcast until the refresh below.
        assertNull(managerBroadcast("PLAYLIST_EXPANDED"));
        assertEquals("Episode Two", rowText(list, 1, R.id.title_text));
        host.option(list, R.id.refresh);
        assertNotNull(managerBroadcast("PLAYLIST_EXPANDED"));
        assertEquals(4, list.getListAdapter().getCount());
    }

    @Test
    public void rowOpensEpisodeWithItsDetails() throws Exception {
        SherlockActivity episode = host.episode(host.list(), 1);
        assertEquals("Episode Two", text(episode, R.id.title_text));
        // Row 1 is the second of four episodes, hence "2 of 4".
        assertEquals("2 of 4", text(episode, R.id.track_text));
        assertTrue(text(episode, R.id.date_text).length() > 0);
        assertEquals("The second one", text(episode, R.id.description_text));
    }

    @Test
    public void streamPausesStopsRewindsSeeksAndGoesToCurrent() throws Exception {
        AudioService audio = host.audio;
        SherlockListActivity list = host.list();
        assertTrue(PodcastScreenHost.contextTitles(list, 0).contains("Stream;"));
        host.choose(list, 14, 0);
        assertTrue(audio.isPlaying());
        assertEquals(base + "ep1.mp3", audio.getCurrentUrl());
        host.choose(list, 16, 0);
        assertTrue(audio.isPaused());

        host.option(list, R.id.goto_current_track);
        SherlockActivity episode = host.episode(list);
        assertEquals("Episode One", text(episode, R.id.title_text));
        SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
        // The listener shows "0:30" for 30000 ms at once, but the player's seek lands only after
        // runServices.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        assertEquals("0:30", text(episode, R.id.time_current));
        host.runServices(); // the player's seek completes
        assertEquals(30000, audio.getPosition());
        // Rewind returns the position to 0, and play on the episode screen resumes playback.
        host.option(episode, R.id.rewind);
        assertEquals(0, audio.getPosition());
        host.tap(episode, R.id.play);
        assertTrue(audio.isPlaying());
        host.choose(list, 17, 0);
        assertTrue(audio.isStopped());
    }

    @Test
    public void downloadsGoThroughTheCache() throws Exception {
        AudioCacheService cache = host.cache;
        SherlockListActivity list = host.list();
        SherlockActivity episode = host.episode(list, 1);
        host.option(episode, R.id.download);
        String ep2 = base + "ep2.mp3";
        assertEquals(CacheState.DOWNLOADED, cache.getItemState(ep2));
        assertEquals("Downloaded", text(episode, R.id.status_text));
        assertEquals("Downloaded", rowText(list, 1, R.id.status_text));
        File file = new File(cache.getDownloadPath(ep2));
        assertEquals(30000, file.length());

        // AsyncTasks now run inline on the calling thread, so the delete's file removal and toast
        // are done when option returns and no await is needed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host.option(episode, R.id.delete);
        assertTrue(!file.exists());
        assertEquals("The downloaded file was deleted.", toast());

        // On row 0, one choice downloads ep1 and plays it, and the later one removes its file.
        host.choose(list, 11, 0);
        assertTrue(host.audio.isPlaying());
        File ep1 = new File(cache.getDownloadPath(base + "ep1.mp3"));
        assertTrue(ep1.exists());
        host.choose(list, 19, 0);
        assertTrue(!ep1.exists());

        // With ep2 marked downloading, the row-1 choice starts the downloader's cancel; peek reads
        // that intent without taking it off the started list.
        cache.putState(ep2, CacheState.DOWNLOADING);
        list.onContextItemSelected(context(1, 13));
        assertEquals(P + "FileDownloader.action.CANCEL", shadowOf(host.app).peekNextStartedService().getAction());
    }

    @Test
    public void repeatModesReachServiceAndPreferences() throws Exception {
        SherlockListActivity list = host.list();
        SharedPreferences prefs = host.app.getSharedPreferences(P + "SoundBoardActivity", 0);
        // ids[i] and modes[i] pair up in order; each option is checked on the service and as the
        // enum name stored under REPEAT_MODE.
        int[] ids = {R.id.repeat_mode_single, R.id.repeat_mode_all, R.id.repeat_mode_off};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        for (int i = 0; i < ids.length; i++) {
            host.option(list, ids[i]);
            assertEquals(modes[i], host.audio.getRepeatMode());
            assertEquals(modes[i].name(), prefs.getString("REPEAT_MODE", null));
        }
    }

    @Test
    public void shareAndPreferredPlayMode() throws Exception {
        SherlockListActivity list = host.list();
        host.choose(list, 4, 0);
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text must start with the episode line and end with its URL; the text itself is
        // the failure message.
        assertTrue(text, text.startsWith("Listening to Episode One") && text.endsWith(base + "ep1.mp3"));

        host.option(list, R.id.preferences);
        // Builds the preferences screen from the intent the list started and sets DOWNLOAD through
        // its list preference, so the episode opened next reads that mode; play then downloads ep2
        // and plays it.
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((ListPreference) screen.findPreference("DEFAULT_PLAY_MODE")).setValue("DOWNLOAD");
        SherlockActivity episode = host.episode(list, 1);
        assertEquals(PlayMode.DOWNLOAD, playMode(episode));
        host.tap(episode, R.id.play);
        assertTrue(new File(host.cache.getDownloadPath(base + "ep2.mp3")).exists());
        assertTrue(host.audio.isPlaying());
    }

    @Test
    public void downloadFirstWithoutStorageSaysSo() throws Exception {
        // The preference is written before the list opens; storage is unmounted after the episode
        // opens but before play, so the tap reports it and playback stays stopped.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        SherlockListActivity list = host.list();
        SherlockActivity episode = host.episode(list, 1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        host.tap(episode, R.id.play);
        assertEquals("External storage is not available.", toast());
        assertTrue(host.audio.isStopped());
        // Row 0's context menu must then offer neither a ringtone nor an info entry.
        String menu = PodcastScreenHost.contextTitles(list, 0);
        assertTrue(menu, !menu.contains("ringtone") && !menu.contains("info"));
    }

    @Test
    public void controlBarDrivesPlayback() throws Exception {
        SherlockListActivity list = host.list();
        host.controlBar(list);
    }

    @Test
    public void deleteIsOfferedForADownloadedEpisode() throws Exception {
        host.deleteIsOfferedOnceDownloaded(host.list());
    }
}
