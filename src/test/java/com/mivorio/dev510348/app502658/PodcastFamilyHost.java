package com.mivorio.dev510348.app502658;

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
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Test host for one podcast family (list, episode screen, playlist manager): serves its feed and
 * episode files on 127.0.0.1:8765, binds the real audio and cache services as the screens bind
 * them, plays the system's part for started services, and opens the screens from the dashboard.
 */
class PodcastFamilyHost {
    static final String P = "com.mivorio.dev510348.app502658.";
    static final byte[] AUDIO = new byte[30000];

    final String family;
    final String base;
    final Application app = RuntimeEnvironment.getApplication();
    final HttpServer server;
    final AudioService audio;
    final AudioCacheService cache;

    PodcastFamilyHost(String family) throws Exception {
        this.family = family;
        this.base = "http://localhost:8765/" + family.toLowerCase() + "/";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String path = "/" + family.toLowerCase() + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext(path, exchange -> {
            boolean feed = exchange.getRequestURI().getPath().endsWith("feed.xml");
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

    void stop() {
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

    void bindable(String action, Class<? extends Service> type, Service service) {
        Intent intent = new Intent(action, null, app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands every service intent the screens started to its service, until none is left. */
    void runServices() throws Exception {
        idle();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            Class<?> cls = Class.forName(i.getComponent().getClassName());
            if (cls == AudioService.class) {
                audio.onStartCommand(i, 0, 1);
            } else if (cls == AudioCacheService.class) {
                cache.onStartCommand(i, 0, 1);
            } else if (IntentService.class.isAssignableFrom(cls)) {
                IntentService service = (IntentService) Robolectric.buildService(cls.asSubclass(IntentService.class), i).create().get();
                Method handle = cls.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, i);
            }
            idle();
        }
    }

    /** Taps the family's entry on the dashboard and builds the list screen it starts. */
    <T extends Activity> T openList() throws Exception {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        int position = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes)).indexOf(family);
        dashboard.onItemClick(null, null, position, position);
        return start(shadowOf(dashboard).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        runServices();
        return screen;
    }

    /** Taps a row of the list and builds the episode screen it starts. */
    <T extends Activity> T openEpisode(Activity list, int position) throws Exception {
        ListView lv = ((android.app.ListActivity) list).getListView();
        lv.performItemClick(null, position, position);
        idle();
        return start(shadowOf(list).getNextStartedActivity());
    }

    static View row(Activity list, int position) {
        ListView lv = ((android.app.ListActivity) list).getListView();
        return lv.getAdapter().getView(position, null, lv);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Picks an entry of the list's context menu: its group names the action, its id the row. */
    void context(Activity list, int group, int position) throws Exception {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        list.onContextItemSelected(item);
        runServices();
    }

    void option(Activity screen, int id) throws Exception {
        screen.getClass().getMethod("onOptionsItemSelected", com.actionbarsherlock.view.MenuItem.class)
                .invoke(screen, new ActionMenuItem(screen, 0, id, 0, 0, ""));
        runServices();
    }

    Intent broadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            found = action.equals(intent.getAction()) ? intent : found;
        }
        return found;
    }
}
