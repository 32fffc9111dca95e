package com.mivorio.dev510348.app502658;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The Podcast14591 screens' jobs, each started from the dashboard, over a feed on 127.0.0.1:8765. */
@RunWith(RobolectricTestRunner.class)
public class Podcast14591Test {
    static final String P = "com.mivorio.dev510348.app502658.";
    static final String BASE = "http://localhost:8765/podcast14591/";
    static final byte[] AUDIO = new byte[30000];

    HttpServer server;
    Application app;
    AudioService audio;
    AudioCacheService cache;
    Intent lastStarted;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int tries = 0; server == null; tries++) {
            try { // other builds on this machine may hold the port for a while
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
            } catch (java.net.BindException e) {
                if (tries > 600) throw e;
                Thread.sleep(200);
            }
        }
        server.createContext("/podcast14591/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/podcast14591/".length());
            byte[] body = name.equals("feed.xml") ? feed().getBytes("UTF-8") : AUDIO;
            exchange.getResponseHeaders().set("Content-Type", name.equals("feed.xml") ? "application/rss+xml" : "audio/mpeg");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        for (String f : new String[] {"ep1.mp3", "ep2.mp3", "bonus.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BASE + f), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        audio = Robolectric.buildService(AudioService.class).create().get();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        bindable(P + "audio.action.START", AudioService.class, audio);
        bindable(P + "AudioCache.action.START", AudioCacheService.class, cache);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    String feed() {
        return "<rss><channel><title>Podcast 14591</title>"
                + "<item><title>Episode One</title><description>The first one</description>"
                + "<pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate><enclosure url=\"" + BASE + "ep1.mp3\"/></item>"
                + "<item><title>Episode Two</title><description>The second one</description>"
                + "<pubDate>Tue, 02 Jan 2024 10:00:00 GMT</pubDate><enclosure url=\"" + BASE + "ep2.mp3\"/></item>"
                + "</channel></rss>";
    }

    /** Binds the screens' START intent to the real service, as the system would. */
    void bindable(String action, Class<? extends Service> type, Service service) {
        Intent intent = new Intent(action, null, app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the system's part for every service the screens started, until none is left. */
    void runServices() {
        idle();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            lastStarted = i;
            String cls = i.getComponent().getClassName();
            if (cls.equals(Podcast14591_PlaylistManager.class.getName())) {
                Robolectric.buildService(Podcast14591_PlaylistManager.class, i).create().get().onHandleIntent(i);
            } else if (cls.equals(AudioService.class.getName())) {
                audio.onStartCommand(i, 0, 1);
            } else if (cls.equals(AudioCacheService.class.getName())) {
                cache.onStartCommand(i, 0, 1);
            } else if (cls.equals(FileDownloader.class.getName())) {
                Robolectric.buildService(FileDownloader.class, i).create().get().onHandleIntent(i);
            } else if (cls.equals(AudioCacheLoader.class.getName())) {
                Robolectric.buildService(AudioCacheLoader.class, i).create().get().onHandleIntent(i);
            } else if (cls.equals(AudioCacheSaver.class.getName())) {
                Robolectric.buildService(AudioCacheSaver.class, i).create().get().onHandleIntent(i);
            }
            idle();
        }
    }

    /** Taps the Podcast14591 entry of the dashboard and builds the screen it starts. */
    ActivityController<Podcast14591> openList() {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        List<String> classes = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes));
        int position = classes.indexOf("Podcast14591");
        dashboard.onItemClick(null, null, position, position);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Podcast14591.class.getName(), intent.getComponent().getClassName());
        ActivityController<Podcast14591> list = Robolectric.buildActivity(Podcast14591.class, intent).setup();
        runServices();
        return list;
    }

    static String text(Activity a, View parent, int id) {
        return ((TextView) (parent != null ? parent.findViewById(id) : a.findViewById(id))).getText().toString();
    }

    static View row(Podcast14591 list, int position) {
        ListView lv = list.getListView();
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 2000);
        return lv.getAdapter().getView(position, null, lv);
    }

    /** Taps a row of the list and builds the episode screen it starts. */
    Podcast14591_Episode openEpisode(Podcast14591 list, int position) {
        list.onListItemClick(list.getListView(), null, position, position);
        Podcast14591_Episode episode = Robolectric.buildActivity(Podcast14591_Episode.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        runServices();
        return episode;
    }

    /** Picks an entry of the list's context menu for a row, as a long press does. */
    void context(Podcast14591 list, int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        list.onContextItemSelected(item);
        runServices();
    }

    /** The titles of the context menu that a long press on a row shows. */
    static String contextMenu(Podcast14591 list, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(menu.getItem(i).getTitle()).append(';');
        }
        return titles.toString();
    }

    void option(Activity screen, int id) {
        com.actionbarsherlock.view.MenuItem item = new ActionMenuItem(screen, 0, id, 0, 0, "");
        if (screen instanceof Podcast14591) {
            ((Podcast14591) screen).onOptionsItemSelected(item);
        } else {
            ((Podcast14591_Episode) screen).onOptionsItemSelected(item);
        }
        runServices();
    }

    Intent broadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            found = action.equals(intent.getAction()) ? intent : found;
        }
        return found;
    }

    @Test
    public void listShowsFeedEpisodesWithDatesOverBackground() {
        Podcast14591 list = openList().get();
        assertEquals(4, list.getListAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Episode One", text(list, first, R.id.title_text));
        assertEquals("The first one", text(list, first, R.id.description_text));
        assertTrue(text(list, first, R.id.date_text).contains("2024"));
        assertEquals("Bonus episode", text(list, row(list, 2), R.id.title_text));
        assertNotNull(((android.widget.ImageView) list.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void feedIsExpandedSavedThenReloadedAndRefreshed() {
        ActivityController<Podcast14591> first = openList();
        assertNotNull(broadcast(P + "Podcast14591.PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
        assertNotNull(broadcast(P + "Podcast14591.PlaylistManager.broadcast.PLAYLIST_SAVED"));
        assertTrue(new java.io.File(app.getFilesDir(), "Podcast14591_playlist.json").exists());
        first.pause().stop();
        runServices();
        shadowOf(app).clearBroadcastIntents();

        Podcast14591 list = openList().get();
        assertNotNull(broadcast(P + "Podcast14591.PlaylistManager.broadcast.PLAYLIST_LOADED"));
        assertEquals(null, broadcast(P + "Podcast14591.PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
        assertEquals("Episode Two", text(list, row(list, 1), R.id.title_text));
        option(list, R.id.refresh);
        assertNotNull(broadcast(P + "Podcast14591.PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
        assertEquals(4, list.getListAdapter().getCount());
    }

    @Test
    public void rowOpensEpisodeWithItsDetails() {
        Podcast14591_Episode episode = openEpisode(openList().get(), 1);
        assertEquals("Episode Two", text(episode, null, R.id.title_text));
        assertEquals("2 of 4", text(episode, null, R.id.track_text));
        assertTrue(text(episode, null, R.id.date_text).length() > 0);
        assertEquals("The second one", text(episode, null, R.id.description_text));
        assertEquals("", text(episode, null, R.id.status_text));
    }

    @Test
    public void streamPausesStopsRewindsSeeksAndGoesToCurrent() {
        Podcast14591 list = openList().get();
        assertTrue(contextMenu(list, 0).contains("Stream;"));
        context(list, 14, 0);
        assertTrue(audio.isPlaying());
        assertEquals(BASE + "ep1.mp3", audio.getCurrentUrl());
        assertEquals("Playing", text(list, row(list, 0), R.id.status_text));
        context(list, 16, 0);
        assertTrue(audio.isPaused());

        option(list, R.id.goto_current_track);
        Podcast14591_Episode episode = Robolectric.buildActivity(Podcast14591_Episode.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        runServices();
        assertEquals("Episode One", text(episode, null, R.id.title_text));
        android.widget.SeekBar seekBar = (android.widget.SeekBar) episode.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        assertEquals("0:30", text(episode, null, R.id.time_current));
        idle();
        assertEquals(30000, audio.getPosition());
        option(episode, R.id.rewind);
        assertEquals(0, audio.getPosition());
        episode.findViewById(R.id.play).performClick();
        runServices();
        assertTrue(audio.isPlaying());
        context(list, 17, 0);
        assertTrue(audio.isStopped());
    }

    @Test
    public void downloadsGoThroughTheCache() throws Exception {
        Podcast14591 list = openList().get();
        Podcast14591_Episode episode = openEpisode(list, 1);
        option(episode, R.id.download);
        String ep2 = BASE + "ep2.mp3";
        assertEquals(CacheState.DOWNLOADED, cache.getItemState(ep2));
        assertEquals("Downloaded", text(episode, null, R.id.status_text));
        assertEquals("Downloaded", text(list, row(list, 1), R.id.status_text));
        java.io.File file = new java.io.File(cache.getValue(ep2));
        assertEquals(AUDIO.length, file.length());

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context(list, 19, 1);
        assertTrue(!file.exists());
        assertEquals("The downloaded file was deleted.", ShadowToast.getTextOfLatestToast());

        context(list, 11, 0);
        assertTrue(audio.isPlaying());
        assertEquals(CacheState.DOWNLOADED, cache.getItemState(BASE + "ep1.mp3"));

        cache.putState(ep2, CacheState.DOWNLOADING);
        context(list, 13, 1);
        assertEquals(P + "FileDownloader.action.CANCEL", lastStarted.getAction());
    }

    @Test
    public void repeatModesReachServiceAndPreferences() {
        Podcast14591 list = openList().get();
        android.content.SharedPreferences prefs = app.getSharedPreferences(P + "SoundBoardActivity", 0);
        int[] ids = {R.id.repeat_mode_single, R.id.repeat_mode_all, R.id.repeat_mode_off};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        for (int i = 0; i < ids.length; i++) {
            RepeatMode mode = modes[i];
            option(list, ids[i]);
            assertEquals(mode, audio.getRepeatMode());
            assertEquals(mode.name(), prefs.getString("REPEAT_MODE", null));
        }
    }

    @Test
    public void shareAndPreferredPlayMode() {
        Podcast14591 list = openList().get();
        context(list, 4, 0);
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Listening to Episode One") && text.endsWith(BASE + "ep1.mp3"));

        option(list, R.id.preferences);
        Intent prefs = shadowOf(list).getNextStartedActivity();
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class, prefs).setup().get();
        ((android.preference.ListPreference) screen.findPreference("DEFAULT_PLAY_MODE")).setValue("DOWNLOAD");
        Podcast14591_Episode episode = openEpisode(list, 1);
        assertEquals(PlayMode.DOWNLOAD, episode.playMode);
        episode.findViewById(R.id.play).performClick();
        runServices();
        assertEquals(CacheState.PLAYING, cache.getItemState(BASE + "ep2.mp3"));
        assertTrue(new java.io.File(cache.getValue(BASE + "ep2.mp3")).exists());
        assertTrue(audio.isPlaying());
    }

    @Test
    public void downloadFirstWithoutStorageSaysSoAndMenuLeavesOutRingtones() {
        Podcast14591 list = openList().get();
        assertEquals("Download and Play;Download;Stream;Share;", contextMenu(list, 0));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        Podcast14591_Episode episode = openEpisode(list, 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        episode.findViewById(R.id.play).performClick();
        assertEquals("External storage is not available.", ShadowToast.getTextOfLatestToast());
        assertTrue(audio.isStopped());
    }
}
