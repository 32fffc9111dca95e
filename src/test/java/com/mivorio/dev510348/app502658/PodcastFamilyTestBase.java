package com.mivorio.dev510348.app502658;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of one podcast family (list, episode screen, playlist manager), each started from the
 * dashboard, over its feed served on 127.0.0.1:8765. A subclass names the family and runs its
 * playlist manager.
 */
public abstract class PodcastFamilyTestBase<L extends SherlockListActivity, E extends SherlockActivity> {
    static final String P = "com.mivorio.dev510348.app502658.";
    static final byte[] AUDIO = new byte[30000];

    final String family;
    final Class<L> listType;
    final Class<E> episodeType;
    final String base;
    HttpServer server;
    Application app;
    AudioService audio;
    AudioCacheService cache;
    Intent lastStarted;

    PodcastFamilyTestBase(String family, Class<L> listType, Class<E> episodeType) {
        this.family = family;
        this.listType = listType;
        this.episodeType = episodeType;
        this.base = "http://localhost:8765/" + family + "/";
    }

    /** Runs one intent the screens sent to the family's playlist manager. */
    abstract void runManager(Intent intent);

    /** The play mode the episode screen took from the preferences. */
    abstract PlayMode playMode(E episode);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int tries = 0; server == null; tries++) {
            try { // other builds on this machine may hold the port for a while
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
            } catch (BindException e) {
                if (tries > 600) throw e;
                Thread.sleep(200);
            }
        }
        server.createContext("/" + family + "/", exchange -> {
            boolean feed = exchange.getRequestURI().getPath().endsWith("/feed.xml");
            byte[] body = feed ? feed().getBytes("UTF-8") : AUDIO;
            exchange.getResponseHeaders().set("Content-Type", feed ? "application/rss+xml" : "audio/mpeg");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        for (String f : new String[] {"ep1.mp3", "ep2.mp3", "bonus.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + f), new ShadowMediaPlayer.MediaInfo(60000, 0));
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
        return "<rss><channel><title>" + family + "</title>"
                + "<item><title>Episode One</title><description>The first one</description>"
                + "<pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate><enclosure url=\"" + base + "ep1.mp3\"/></item>"
                + "<item><title>Episode Two</title><description>The second one</description>"
                + "<pubDate>Tue, 02 Jan 2024 10:00:00 GMT</pubDate><enclosure url=\"" + base + "ep2.mp3\"/></item>"
                + "</channel></rss>";
    }

    /** Binds the screens' START intent to the real service, as the system would. */
    void bindable(String action, Class<? extends Service> type, Service service) {
        Intent intent = new Intent(action, null, app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    }

    /** Plays the system's part for every service the screens started, until none is left. */
    void runServices() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            lastStarted = i;
            String cls = i.getComponent().getClassName();
            if (cls.endsWith("_PlaylistManager")) {
                runManager(i);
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
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the family's entry of the dashboard and builds the list screen it starts. */
    ActivityController<L> openList() {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        int position = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes)).indexOf(family);
        dashboard.onItemClick(null, null, position, position);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(listType.getName(), intent.getComponent().getClassName());
        ActivityController<L> list = Robolectric.buildActivity(listType, intent).setup();
        runServices();
        return list;
    }

    E episode(Activity from) {
        E episode = Robolectric.buildActivity(episodeType, shadowOf(from).getNextStartedActivity()).setup().get();
        runServices();
        return episode;
    }

    /** Taps a row of the list and builds the episode screen it starts. */
    E openEpisode(L list, int position) {
        list.getListView().performItemClick(null, position, position);
        return episode(list);
    }

    static String text(Activity a, View parent, int id) {
        return ((TextView) (parent != null ? parent.findViewById(id) : a.findViewById(id))).getText().toString();
    }

    static View row(ListActivity list, int position) {
        ListView lv = list.getListView();
        return lv.getAdapter().getView(position, null, lv);
    }

    /** Picks an entry of the list's context menu for a row, as a long press does. */
    void context(L list, int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        list.onContextItemSelected(item);
        runServices();
    }

    /** The titles of the context menu that a long press on a row shows. */
    static String contextMenu(ListActivity list, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(menu.getItem(i).getTitle()).append(';');
        }
        return titles.toString();
    }

    void option(Activity screen, int id) {
        ActionMenuItem item = new ActionMenuItem(screen, 0, id, 0, 0, "");
        if (screen instanceof SherlockListActivity) {
            ((SherlockListActivity) screen).onOptionsItemSelected(item);
        } else {
            ((SherlockActivity) screen).onOptionsItemSelected(item);
        }
        runServices();
    }

    Intent broadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            found = (P + family + ".PlaylistManager.broadcast." + action).equals(intent.getAction()) ? intent : found;
        }
        return found;
    }

    @Test
    public void listShowsFeedEpisodesWithDatesOverBackground() {
        L list = openList().get();
        assertEquals(4, list.getListAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Episode One", text(list, first, R.id.title_text));
        assertEquals("The first one", text(list, first, R.id.description_text));
        assertTrue(text(list, first, R.id.date_text).contains("2024"));
        assertEquals(family.replace("Podcast", "Podcast ") + " bonus episode", text(list, row(list, 2), R.id.title_text));
        assertNotNull(((ImageView) list.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void feedIsExpandedSavedThenReloadedAndRefreshed() {
        ActivityController<L> first = openList();
        assertNotNull(broadcast("PLAYLIST_EXPANDED"));
        assertNotNull(broadcast("PLAYLIST_SAVED"));
        assertTrue(new File(app.getFilesDir(), family + "_playlist.json").exists());
        first.pause().stop();
        runServices();
        shadowOf(app).clearBroadcastIntents();

        L list = openList().get();
        assertNotNull(broadcast("PLAYLIST_LOADED"));
        assertNull(broadcast("PLAYLIST_EXPANDED"));
        assertEquals("Episode Two", text(list, row(list, 1), R.id.title_text));
        option(list, R.id.refresh);
        assertNotNull(broadcast("PLAYLIST_EXPANDED"));
        assertEquals(4, list.getListAdapter().getCount());
    }

    @Test
    public void rowOpensEpisodeWithItsDetails() {
        E episode = openEpisode(openList().get(), 1);
        assertEquals("Episode Two", text(episode, null, R.id.title_text));
        assertEquals("2 of 4", text(episode, null, R.id.track_text));
        assertTrue(text(episode, null, R.id.date_text).length() > 0);
        assertEquals("The second one", text(episode, null, R.id.description_text));
    }

    @Test
    public void streamPausesStopsRewindsSeeksAndGoesToCurrent() {
        L list = openList().get();
        assertTrue(contextMenu(list, 0).contains("Stream;"));
        context(list, 14, 0);
        assertTrue(audio.isPlaying());
        assertEquals(base + "ep1.mp3", audio.getCurrentUrl());
        context(list, 16, 0);
        assertTrue(audio.isPaused());

        option(list, R.id.goto_current_track);
        E episode = episode(list);
        assertEquals("Episode One", text(episode, null, R.id.title_text));
        SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        assertEquals("0:30", text(episode, null, R.id.time_current));
        runServices(); // the player's seek completes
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
    public void downloadsGoThroughTheCache() {
        L list = openList().get();
        E episode = openEpisode(list, 1);
        option(episode, R.id.download);
        String ep2 = base + "ep2.mp3";
        assertEquals(CacheState.DOWNLOADED, cache.getItemState(ep2));
        assertEquals("Downloaded", text(episode, null, R.id.status_text));
        assertEquals("Downloaded", text(list, row(list, 1), R.id.status_text));
        File file = new File(cache.getValue(ep2));
        assertEquals(AUDIO.length, file.length());

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        option(episode, R.id.delete);
        assertTrue(!file.exists());
        assertEquals("The downloaded file was deleted.", ShadowToast.getTextOfLatestToast());

        context(list, 11, 0);
        assertTrue(audio.isPlaying());
        File ep1 = new File(cache.getValue(base + "ep1.mp3"));
        assertTrue(ep1.exists());
        context(list, 19, 0);
        assertTrue(!ep1.exists());

        cache.putState(ep2, CacheState.DOWNLOADING);
        context(list, 13, 1);
        assertEquals(P + "FileDownloader.action.CANCEL", lastStarted.getAction());
    }

    @Test
    public void repeatModesReachServiceAndPreferences() {
        L list = openList().get();
        SharedPreferences prefs = app.getSharedPreferences(P + "SoundBoardActivity", 0);
        int[] ids = {R.id.repeat_mode_single, R.id.repeat_mode_all, R.id.repeat_mode_off};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        for (int i = 0; i < ids.length; i++) {
            option(list, ids[i]);
            assertEquals(modes[i], audio.getRepeatMode());
            assertEquals(modes[i].name(), prefs.getString("REPEAT_MODE", null));
        }
    }

    @Test
    public void shareAndPreferredPlayMode() {
        L list = openList().get();
        context(list, 4, 0);
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Listening to Episode One") && text.endsWith(base + "ep1.mp3"));

        option(list, R.id.preferences);
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((ListPreference) screen.findPreference("DEFAULT_PLAY_MODE")).setValue("DOWNLOAD");
        E episode = openEpisode(list, 1);
        assertEquals(PlayMode.DOWNLOAD, playMode(episode));
        episode.findViewById(R.id.play).performClick();
        runServices();
        assertTrue(new File(cache.getValue(base + "ep2.mp3")).exists());
        assertTrue(audio.isPlaying());
    }

    @Test
    public void downloadFirstWithoutStorageSaysSo() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        L list = openList().get();
        E episode = openEpisode(list, 1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        episode.findViewById(R.id.play).performClick();
        runServices();
        assertEquals("External storage is not available.", ShadowToast.getTextOfLatestToast());
        assertTrue(audio.isStopped());
        String menu = contextMenu(list, 0);
        assertTrue(menu, !menu.contains("ringtone") && !menu.contains("info"));
    }
}
