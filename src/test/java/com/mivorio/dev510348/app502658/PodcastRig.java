package com.mivorio.dev510348.app502658;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs a podcast family's screens as the system would: serves its track files and feed on
 * 127.0.0.1:8765, binds the real AudioService and AudioCacheService, and runs the intent services
 * (playlist manager, downloader, cache loader and saver) that the screens start.
 */
final class PodcastRig {
	static final String X = "com.mivorio.dev510348.app502658.extra.";
	static final byte[] AUDIO = new byte[4096];

	final Application app = RuntimeEnvironment.getApplication();
	final String screen;
	final HttpServer server;
	final AudioService audio;
	final AudioCacheService cache;

	PodcastRig(String screen) throws IOException {
		this.screen = screen;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = bind();
		server.createContext("/" + screen + "/", this::serve);
		server.start();
		for (String file : new String[] {"ep1.mp3", "ep2.mp3", "bonus.mp3"}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(file)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		audio = Robolectric.buildService(AudioService.class).create().get();
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(new Intent()));
		ComponentName cacheName = new ComponentName(app, AudioCacheService.class);
		for (Intent bind : new Intent[] {new Intent(app, AudioCacheService.class),
				new Intent("com.mivorio.dev510348.app502658.AudioCache.action.START", null, app, AudioCacheService.class)}) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, cacheName, cache.onBind(bind));
		}
	}

	/** The one port is shared with other test runs on this machine: waits for it to be free. */
	static HttpServer bind() throws IOException {
		for (int attempt = 0; ; attempt++) {
			try {
				return HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
			} catch (java.net.BindException busy) {
				if (attempt == 600) {
					throw busy;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					throw busy;
				}
			}
		}
	}

	void stop() {
		server.stop(0);
	}

	String url(String file) {
		return "http://localhost:8765/" + screen + "/" + file;
	}

	/** feed.xml: two episodes with dates and descriptions; *.mp3: audio; anything else: 404. */
	void serve(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(screen.length() + 2);
		byte[] body = name.endsWith(".mp3") ? AUDIO : name.equals("feed.xml") ? ("<rss><channel><title>Feed</title>"
				+ "<item><title>Episode one</title><pubDate>Mon, 01 Jan 2024 10:00:00 +0000</pubDate>"
				+ "<description>The first</description><enclosure url=\"" + url("ep1.mp3") + "\" type=\"audio/mpeg\"/></item>"
				+ "<item><title>Episode two</title><pubDate>Tue, 02 Jan 2024 10:00:00 +0000</pubDate>"
				+ "<description>The second</description><enclosure url=\"" + url("ep2.mp3") + "\" type=\"audio/mpeg\"/></item>"
				+ "</channel></rss>").getBytes("UTF-8") : new byte[0];
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg" : "text/xml");
		exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Taps the family's entry on the dashboard and starts the screen it names. */
	<T extends Activity> T open(Class<T> type) {
		Dashboard_000 dashboard = DashboardTest.start();
		String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
		int entry = Arrays.asList(classes).indexOf(type.getSimpleName());
		dashboard.onItemClick(null, null, entry, entry);
		T activity = Robolectric.buildActivity(type, shadowOf(dashboard).getNextStartedActivity()).setup().get();
		run();
		return activity;
	}

	/** Starts the activity that the screen asked for last, as the system would. */
	<T extends Activity> T next(Activity from, Class<T> type) {
		T activity = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
		run();
		return activity;
	}

	/** Delivers what is pending on the main looper and runs every service intent started so far. */
	void run() {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
			String type = intent.getComponent().getClassName();
			if (type.equals(AudioService.class.getName())) {
				audio.onStartCommand(intent, 0, 1);
			} else if (type.equals(AudioCacheService.class.getName())) {
				cache.onStartCommand(intent, 0, 1);
			} else {
				try {
					Class<?> service = Class.forName(type);
					IntentService instance = (IntentService) Robolectric.buildService(service.asSubclass(IntentService.class), intent).create().get();
					Method handle = service.getDeclaredMethod("onHandleIntent", Intent.class);
					handle.setAccessible(true);
					handle.invoke(instance, intent);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(type, e);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The screen's options menu entry, as ActionBarSherlock hands it over. */
	static MenuItemWrapper option(int id) {
		return new MenuItemWrapper(new RoboMenuItem(id));
	}

	/** A context menu entry of a list row: the group says what, the id which row. */
	static RoboMenuItem rowItem(int group, int position) {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		return item;
	}

	/** The actions of the broadcasts sent since the first {@code from}. */
	List<String> broadcasts(int from) {
		List<String> actions = new ArrayList<String>();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (Intent intent : sent.subList(from, sent.size())) {
			actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
		}
		return actions;
	}

	/** Runs the screens' background tasks (file deletion, cache refresh) until done is true. */
	void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			run();
		}
	}
}
