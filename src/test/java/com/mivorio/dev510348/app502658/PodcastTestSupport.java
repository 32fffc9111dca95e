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
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * What the podcast screen tests share: the screen's feed (two episodes) and audio files served
 * on 127.0.0.1:8765 under /screen/, the real AudioService and AudioCacheService bound as the
 * screens bind them, the system's part for the services the screens start, and the dashboard
 * entry that opens a screen.
 */
class PodcastTestSupport {
    static final String P = "com.mivorio.dev510348.app502658.";
    static final byte[] AUDIO = new byte[30000];

    final Application app = RuntimeEnvironment.getApplication();
    final String screen;
    final String base;
    final Class<? extends IntentService> manager;
    final AtomicInteger feedRequests = new AtomicInteger();
    final HttpServer server;
    final AudioService audio;
    final AudioCacheService cache;

    PodcastTestSupport(String screen, Class<? extends IntentService> manager) throws IOException {
        this.screen = screen;
        this.manager = manager;
        base = "http://localhost:8765/" + screen + "/";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
       server = bind();
        server.createContext("/" + screen + "/", exchange -> {
            boolean feed = exchange.getRequestURI().getPath().endsWith("/feed.xml");
            if (feed) {
                feedRequests.incrementAndGet();
            }
            byte[] body = feed ? feed().getBytes("UTF-8") : AUDIO;
            exchange.getResponseHeaders().set("Content-Type", feed ? "application/rss+xml" : "audio/mpeg");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        for (String file : new String[] {"ep1.mp3", "ep2.mp3", "bonus.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + file), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
       ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        audio = Robolectric.buildService(AudioService.class).create().get();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        bindable(P + "audio.action.START", AudioService.class, audio);
        bindable(P + "audio.action.PLAY", AudioService.class, audio);
        bindable(P + "AudioCache.action.START", AudioCacheService.class, cache);
    }

   /** Waits for the port while another build's test holds it. */
    static HttpServer bind() throws IOException {
        for (int tries = 0; ; tries++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
            } catch (java.net.BindException e) {
                if (tries == 300) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException stop) {
                    throw e;
                }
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
            String cls = i.getComponent().getClassName();
            if (cls.equals(AudioService.class.getName())) {
                audio.onStartCommand(i, 0, 1);
            } else if (cls.equals(AudioCacheService.class.getName())) {
                cache.onStartCommand(i, 0, 1);
            } else if (!cls.equals(SetRingtoneService.class.getName())) {
                IntentService worker = (IntentService) Robolectric.buildService(Class.forName(cls).asSubclass(IntentService.class), i).create().get();
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(worker, i);
            }
            idle();
        }
    }

    /** Taps the screen's dashboard entry and builds the screen it starts. */
    <T extends Activity> T open(Class<T> type) throws Exception {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        List<String> classes = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes));
        int position = classes.indexOf(type.getSimpleName());
        dashboard.onItemClick(null, null, position, position);
        T activity = start(type, shadowOf(dashboard).getNextStartedActivity());
        return activity;
    }

    /** Builds the screen that intent names, as the system would, and lets its services run. */
    <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        runServices();
        return activity;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static MenuItemWrapper menu(int id) {
        return new MenuItemWrapper(new RoboMenuItem(id));
    }

    /** A context menu entry: the group names the action, the id the row. */
    static RoboMenuItem contextItem(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return item;
    }

    Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            found = action.equals(intent.getAction()) ? intent : found;
        }
        return found;
    }
}
