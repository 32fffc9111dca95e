package com.mivorio.dev510348.app502658;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * What a podcast screen's test needs around it: the screen's feed and audio served on
 * 127.0.0.1:8765/<screen>/, AudioService and AudioCacheService bound as the screens bind them,
 * the started services run as the system would, and the screen opened from the dashboard.
 */
final class PodcastScreenHost {
    static final String P = "com.mivorio.dev510348.app502658.";
    final String screen;
    final String base;
    final Application app = RuntimeEnvironment.getApplication();
    final HttpServer server;
    final AudioService audio;
    final AudioCacheService cache;
    /** A file that the server answers 404, as a gone episode would be. */
    String missing = "none";

    PodcastScreenHost(String screen) throws Exception {
        this(screen, screen);
    }

    /** A screen whose shipped tracks live under another path (e.g. podcast14630). */
    PodcastScreenHost(String screen, String path) throws Exception {
        this.screen = screen;
        base = "http://localhost:8765/" + path + "/";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = server();
        server.createContext("/" + path + "/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("/" + missing)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            boolean feed = exchange.getRequestURI().getPath().endsWith("feed.xml");
            byte[] body = feed ? feed().getBytes("UTF-8") : new byte[30000];
            exchange.getResponseHeaders().set("Content-Type", feed ? "application/rss+xml" : "audio/mpeg");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        for (String f : new String[] {"ep1.mp3", "ep2.mp3", "bonus.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + f), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        audio = Robolectric.buildService(AudioService.class).create().get();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        bindable(P + "audio.action.START", AudioService.class, audio);
        bindable(P + "AudioCache.action.START", AudioCacheService.class, cache);
        bindable(null, AudioCacheService.class, cache);
    }

    /** A started server on 127.0.0.1:8765; other builds on this machine may hold the port: wait for it. */
    static HttpServer server() throws Exception {
        HttpServer server = HttpServer.create();
        for (int tries = 0; ; tries++) {
            try {
                server.bind(new InetSocketAddress("127.0.0.1", 8765), 0);
                server.start();
                return server;
            } catch (java.net.BindException e) {
                if (tries == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    void stop() {
        server.stop(0);
    }

    String feed() {
        return "<rss><channel><title>" + screen + "</title>"
                + "<item><title>Episode One</title><description>The first one</description>"
                + "<pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate><enclosure url=\"" + base + "ep1.mp3\"/></item>"
                + "<item><title>Episode Two</title><description>The second one</description>"
                + "<pubDate>Tue, 02 Jan 2024 10:00:00 GMT</pubDate><enclosure url=\"" + base + "ep2.mp3\"/></item>"
                + "</channel></rss>";
    }

    void bindable(String action, Class<? extends Service> type, Service service) {
        Intent intent = new Intent(action, null, app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the system's part for every service the screens started, until none is left. */
    void runServices() throws Exception {
        idle();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            Class<?> type = Class.forName(i.getComponent().getClassName());
            if (type == AudioCacheService.class && i.getAction() == null) {
                // AudioService's bind with BIND_AUTO_CREATE, which Robolectric lists as a start too.
                continue;
            }
            if (type == AudioService.class) {
                audio.onStartCommand(i, 0, 1);
            } else if (type == AudioCacheService.class) {
                cache.onStartCommand(i, 0, 1);
            } else if (IntentService.class.isAssignableFrom(type)) {
                Service service = Robolectric.buildService(type.asSubclass(Service.class), i).create().get();
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, i);
            }
            idle();
        }
    }

    /** Taps the screen's entry of the dashboard and builds the screen it starts. */
    <A extends Activity> A open(Class<A> type) throws Exception {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        List<String> classes = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes));
        int position = classes.indexOf(screen);
        dashboard.onItemClick(null, null, position, position);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        runServices();
        return activity;
    }

    /** Builds the screen that the given one started last. */
    <A extends Activity> A next(Activity from, Class<A> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        runServices();
        return activity;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps a control of a screen (one the layout hands to onClick) and runs what it started. */
    void tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        runServices();
    }

    /**
     * Uses the list's player control bar: Next and Prev move through the playlist, or have the
     * service move while it plays; Play, Pause and Stop reach AudioService; the repeat box sets
     * repeat one with its message. The time text is there (the lists set it only while they hold
     * a seek bar, which none of them does).
     */
    void controlBar(ListActivity list) throws Exception {
        tap(list, R.id.next);
        tap(list, R.id.play);
        assertTrue(audio.isPlaying());
        assertEquals(base + "ep2.mp3", audio.getCurrentUrl());
        tap(list, R.id.prev);
        assertTrue(audio.isPlaying());
        assertEquals(base + "ep1.mp3", audio.getCurrentUrl());
        assertEquals("0:00", text(list, R.id.time_current));
        tap(list, R.id.pause);
        assertTrue(audio.isPaused());
        tap(list, R.id.stop);
        assertTrue(audio.isStopped());
        tap(list, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
        assertEquals(list.getString(R.string.repeating_current_song), toast());
        tap(list, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
        assertEquals(list.getString(R.string.repeating_all_songs), toast());
        tap(list, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.OFF, audio.getRepeatMode());
        assertEquals(list.getString(R.string.repeat_is_off), toast());
    }

    /** The first episode offers Delete once it is downloaded, and not before. */
    void deleteIsOfferedOnceDownloaded(ListActivity list) throws Exception {
        SherlockActivity episode = episode(list, 0);
        assertTrue(!shown(episode, R.id.delete));
        option(episode, R.id.download);
        assertTrue(cache.isPinned(base + "ep1.mp3"));
        assertTrue(shown(episode, R.id.delete));
    }

    /** A refresh while playback is stopped keeps the episode that was chosen (the second). */
    void refreshKeepsTheStoppedEpisode(ListActivity list) throws Exception {
        tap(list, R.id.next);
        tap(list, R.id.play);
        tap(list, R.id.stop);
        option(list, R.id.refresh);
        tap(list, R.id.play);
        assertEquals(base + "ep2.mp3", audio.getCurrentUrl());
    }

    /** The family's list screen (the class named as the screen), opened from the dashboard. */
    SherlockListActivity list() throws Exception {
        return open(Class.forName(P + screen).asSubclass(SherlockListActivity.class));
    }

    /** Builds the family's episode screen (<screen>_Episode) that the given screen started last. */
    SherlockActivity episode(Activity from) throws Exception {
        return next(from, Class.forName(P + screen + "_Episode").asSubclass(SherlockActivity.class));
    }

    /** Taps a row of the list and builds the episode screen it starts. */
    SherlockActivity episode(ListActivity list, int position) throws Exception {
        list.getListView().performItemClick(null, position, position);
        return episode(list);
    }

    static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    /** Waits for background tasks (AsyncTask results come back through the main looper). */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static String toast() {
        idle();
        Toast toast = ShadowToast.getLatestToast();
        return toast != null ? ShadowToast.getTextOfLatestToast() : null;
    }

    /** An options menu item, as the action bar hands it to the screen. */
    com.actionbarsherlock.view.MenuItem menu(int id) {
        return new com.actionbarsherlock.internal.view.menu.ActionMenuItem(app, 0, id, 0, 0, "");
    }

    /** A list context menu item: the row's position as its id, the action as its group. */
    static android.view.MenuItem context(int position, int group) {
        org.robolectric.fakes.RoboMenuItem item = new org.robolectric.fakes.RoboMenuItem(position);
        item.setGroupId(group);
        return item;
    }

    /** Picks an entry of a screen's context menu and runs what it started. */
    void choose(Activity screen, int group, int position) throws Exception {
        screen.onContextItemSelected(context(position, group));
        runServices();
    }

    /** Picks an options menu item (a Sherlock screen's) and runs what it started. */
    void option(Activity screen, int id) throws Exception {
        screen.getClass().getMethod("onOptionsItemSelected", com.actionbarsherlock.view.MenuItem.class).invoke(screen, menu(id));
        runServices();
    }

    /** Whether a Sherlock screen's prepared options menu shows the item. */
    boolean shown(SherlockActivity screen, int id) {
        com.actionbarsherlock.view.Menu menu = new com.actionbarsherlock.internal.view.menu.MenuWrapper(
                new com.android.internal.view.menu.MenuBuilder(app));
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu.findItem(id).isVisible();
    }

    /** The titles of the context menu that a long press on a row shows. */
    static String contextTitles(ListActivity list, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(menu.getItem(i).getTitle()).append(';');
        }
        return titles.toString();
    }

    int count(String action) {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            n += action.equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    Intent broadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            found = action.equals(intent.getAction()) ? intent : found;
        }
        return found;
    }
}
