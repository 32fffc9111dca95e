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

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the podcast screens' tests share: a local server on 127.0.0.1:8765 for one screen's feed,
 * episode files and stream, the two services bound as the system would bind them, the started
 * services run in turn, and the screen opened from its dashboard entry.
 */
final class PodcastHarness {
    static final String P = "com.mivorio.dev510348.app502658.";
    static final byte[] AUDIO = new byte[30000];

    final String screen;
    final String base;
    final Application app = RuntimeEnvironment.getApplication();
    final AudioService audio;
    final AudioCacheService cache;
    final AtomicInteger feedRequests = new AtomicInteger();
    final HttpServer server;

    /** screen: the list screen's class name, e.g. "Podcast14622"; its tracks live under /podcast14622/. */
    PodcastHarness(String screen) throws Exception {
        this.screen = screen;
        this.base = "http://localhost:8765/" + screen.toLowerCase() + "/";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String root = "/" + screen.toLowerCase() + "/";
        server = bind();
        server.createContext(root, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(root.length());
            boolean feed = name.equals("feed.xml");
            if (feed) feedRequests.incrementAndGet();
            byte[] body = feed ? feed().getBytes("UTF-8") : AUDIO;
            exchange.getResponseHeaders().set("Content-Type", feed ? "application/rss+xml" : "audio/mpeg");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        for (String f : new String[] {"ep1.mp3", "ep2.mp3", "extra.mp3", "live"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + f), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        audio = Robolectric.buildService(AudioService.class).create().get();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        bindable(P + "audio.action.START", AudioService.class, audio);
        bindable(P + "AudioCache.action.START", AudioCacheService.class, cache);
    }

    /** Other builds on this machine serve the same port: waits for it up to a minute. */
    static HttpServer bind() throws java.io.IOException {
        for (int tries = 0; ; tries++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
            } catch (java.net.BindException e) {
                if (tries == 600) throw e;
                try {
                    Thread.sleep(100);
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

    /** Binds a screen's START intent to the real service, as the system would. */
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

    /** Taps the screen's dashboard entry and builds the activity it starts. */
    <T extends Activity> T open(Class<T> type) throws Exception {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        int position = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes)).indexOf(screen);
        dashboard.onItemClick(null, null, position, position);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T list = Robolectric.buildActivity(type, intent).setup().get();
        runServices();
        return list;
    }

    /** Builds the activity that the given one started last. */
    <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        runServices();
        return started;
    }

    /** Lets background tasks (file deletion, cache syncs) finish and post their results. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static View row(ListView lv, int position) {
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 2000);
        return lv.getAdapter().getView(position, null, lv);
    }

    Intent broadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            found = action.equals(intent.getAction()) ? intent : found;
        }
        return found;
    }
}
