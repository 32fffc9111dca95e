package com.mivorio.dev510348.app502658;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Shared setup of the podcast screen tests: serves /screen/feed.xml (two episodes, ep1.mp3 and
 * ep2.mp3) and audio bytes for any other name on 127.0.0.1:8765, builds AudioService and
 * AudioCacheService and binds the screens' START intents to them, and plays the system's part for
 * the services the screens start.
 */
public abstract class PodcastTestSupport {
    static final String P = "com.mivorio.dev510348.app502658.";
    static final byte[] AUDIO = new byte[30000];

    final String screen;
    final String base;
    HttpServer server;
    Application app;
    AudioService audio;
    AudioCacheService cache;
    Intent lastStarted;

    PodcastTestSupport(String screen) {
        this.screen = screen;
        this.base = "http://localhost:8765/" + screen + "/";
    }

    @Before
    public void setUpPodcast() throws Exception {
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
        server.createContext("/" + screen + "/", exchange -> {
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
    public void tearDownPodcast() {
        server.stop(0);
    }

    String feed() {
        return "<rss><channel><title>Podcast</title>"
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the system's part for every service the screens started, until none is left. */
    void runServices() {
        idle();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            lastStarted = i;
            String cls = i.getComponent().getClassName();
            if (cls.equals(AudioService.class.getName())) {
                audio.onStartCommand(i, 0, 1);
            } else if (cls.equals(AudioCacheService.class.getName())) {
                cache.onStartCommand(i, 0, 1);
            } else {
                try { // the playlist managers, FileDownloader, AudioCacheLoader and AudioCacheSaver
                    Service service = Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), i).create().get();
                    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, i);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
            idle();
        }
    }

    /** Taps the dashboard entry of this screen and builds the activity it starts. */
    <T extends Activity> T openFromDashboard(Class<T> type) {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        int position = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes)).indexOf(type.getSimpleName());
        dashboard.onItemClick(null, null, position, position);
        return startedBy(dashboard, type);
    }

    /** Builds the activity of the given type that the screen started last. */
    <T extends Activity> T startedBy(Activity screen, Class<T> type) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        runServices();
        return started;
    }

    static String text(Activity a, View parent, int id) {
        return ((TextView) (parent != null ? parent.findViewById(id) : a.findViewById(id))).getText().toString();
    }

    static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    /** Picks an entry of a screen's context menu for a row, as a long press does. */
    void context(Activity screen, int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        runServices();
    }

    /** The titles of the context menu that a long press on a row of the list shows. */
    static String contextMenu(Activity screen, ListView lv, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, lv, new AdapterView.AdapterContextMenuInfo(null, position, position));
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(menu.getItem(i).getTitle()).append(';');
        }
        return titles.toString();
    }

    /** Picks an options menu item (the screens' ActionBarSherlock onOptionsItemSelected). */
    void option(Activity screen, int id) {
        try {
            screen.getClass().getMethod("onOptionsItemSelected", com.actionbarsherlock.view.MenuItem.class)
                    .invoke(screen, new ActionMenuItem(screen, 0, id, 0, 0, ""));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        runServices();
    }

    Intent broadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            found = (P + action).equals(intent.getAction()) ? intent : found;
        }
        return found;
    }
}
