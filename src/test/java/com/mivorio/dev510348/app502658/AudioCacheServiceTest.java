/*
 * Drives AudioCacheService end to end under Robolectric against a local HTTP server that serves
 * fixed random bytes. Most tests play the system's part: they take the next started service
 * intent, run the worker service it names by hand, then idle the main looper so broadcasts and
 * state changes land. Results are read from the service's item state, the files on external
 * storage and the last broadcast of each action. The tests cover download, cancel, error answers,
 * delete, cache save and load, refusal without storage, and copying a track into the ringtone
 * folders.
 */
package com.mivorio.dev510348.app502658;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The download jobs of AudioCacheService, against files served on 127.0.0.1:8765. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * The prefix that every action and extra name in this test starts with.
     */
    static final String P = "com.mivorio.dev510348.app502658.";
    static final String URL = "http://localhost:8765/Podcast14591/";
    /**
     * 20000 bytes, filled from Random(1) in setUp so every run serves the same content; the tests
     * compare written files against it byte for byte.
     */
    static final byte[] AUDIO = new byte[20000];
    /**
     * Holds back slow.mp3's second half until released. tearDown also releases it, so a waiting
     * server thread never blocks stop().
     */
    final CountDownLatch resume = new CountDownLatch(1);
    HttpServer server;
    Application app;
    ServiceController<AudioCacheService> controller;
    AudioCacheService service;
    Intent request;

    @Before
    public void setUp() throws Exception {
        new Random(1).nextBytes(AUDIO);
        // Downloads need mounted external storage; the refusal test unmounts it again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The shared server from PodcastScreenHost; this test adds its own context and stops the
        // server in tearDown.
        server = PodcastScreenHost.server();
        server.createContext("/Podcast14591/", this::serve);
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        resume.countDown();
        server.stop(0);
    }

    /** ep1.mp3 whole, slow.mp3 half and the rest once resumed, page.mp3 as HTML, else a 500. */
    void serve(HttpExchange exchange) throws IOException {
        // The name is the path after the context prefix, so /Podcast14591/ep1.mp3 gives ep1.mp3.
        String name = exchange.getRequestURI().getPath().substring("/Podcast14591/".length());
        // Every name ending in 1.mp3 is audio, other1.mp3 as well as ep1.mp3.
        boolean audio = name.endsWith("1.mp3") || name.equals("slow.mp3");
        byte[] body = audio ? AUDIO : "<html>no</html>".getBytes();
        exchange.getResponseHeaders().set("Content-Type", audio ? "audio/mpeg" : "text/html");
        // page.mp3 gets 200 with HTML, while err.mp3 and any other non-audio name get 500. The
        // declared length always equals the body length.
        exchange.sendResponseHeaders(audio || name.equals("page.mp3") ? 200 : 500, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (name.equals("slow.mp3")) {
                out.write(body, 0, 10000);
                out.flush();
                // The first 10000 bytes have reached the client, and the handler waits here, so
                // the download stays in progress until the latch opens.
                resume.await();
                out.write(body, 10000, body.length - 10000);
            } else {
                out.write(body);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    Intent cacheIntent(String action, String extra, String value) {
        // Builds an explicit intent such as action P plus AudioCache.action.DOWNLOAD with one
        // string extra such as P plus extra.FROM_URI.
        return new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class).putExtra(P + "extra." + extra, value);
    }

    /** Plays the system's part: builds the service that the last startService named. */
    <T extends android.app.Service> T next(Class<T> type) {
        // Robolectric records started services instead of running them. Taking the next one and
        // checking its class proves the right worker was asked for.
        request = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), request.getComponent().getClassName());
        // Only onCreate runs here; callers invoke onHandleIntent with request themselves.
        return Robolectric.buildService(type, request).create().get();
    }

    /** Starts a download of file through the service's DOWNLOAD intent and runs it here. */
    String download(String file) {
        // AUTOPLAY true is checked later in the DOWNLOADED broadcast.
        service.onStartCommand(cacheIntent("DOWNLOAD", "FROM_URI", URL + file).putExtra(P + "extra.AUTOPLAY", true), 0, 1);
        // onHandleIntent runs the download on this thread, so it has finished when the call
        // returns.
        next(FileDownloader.class).onHandleIntent(request);
        idle();
        return URL + file;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent broadcast(String action) {
        Intent found = null;
        // Keeps the last matching broadcast, so later events of an action win over earlier ones;
        // the result is null when none was sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            found = (P + action).equals(intent.getAction()) ? intent : found;
        }
        return found;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about ten seconds, and idles the looper each round so
        // results posted to the main thread arrive.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void downloadWritesServedBytesToCacheFolderThenAnswersAlreadyInCache() throws Exception {
        String uri = download("ep1.mp3");
        File file = new File(service.getDownloadPath(uri));
        assertTrue(file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        assertEquals(CacheState.DOWNLOADED, service.getItemState(uri));
        assertEquals(file.getPath(), broadcast("AudioCache.broadcast.DOWNLOADING").getStringExtra(P + "extra.TO_PATH"));
        Intent progress = broadcast("FileDownloader.broadcast.PROGRESS");
        // Both counts are 20000: the last progress broadcast reports the whole body, and the total
        // matches the served length.
        assertEquals(AUDIO.length, progress.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(AUDIO.length, progress.getLongExtra(P + "extra.TOTAL_BYTES", 0));
        assertTrue(broadcast("AudioCache.broadcast.DOWNLOADED").getBooleanExtra(P + "extra.AUTOPLAY", false));

        // Asked again through the bound service, as the screens ask
        AudioCacheService bound = (AudioCacheService) ((ServiceBinder) service.onBind(new Intent(app, AudioCacheService.class))).getService();
        // The item is already downloaded, so startDownload returns true without starting
        // FileDownloader. It answers with ALREADY_IN_CACHE once the looper runs.
        assertTrue(bound.startDownload(uri, false, false));
        assertNull(shadowOf(app).getNextStartedService());
        idle();
        assertEquals(uri, broadcast("AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(P + "extra.FROM_URI"));
    }

    @Test
    public void cancelEndsInCancelledWithoutPartialFile() throws Exception {
        String uri = URL + "slow.mp3";
        service.onStartCommand(cacheIntent("DOWNLOAD", "FROM_URI", uri), 0, 1);
        next(FileDownloader.class);
        // Started through a controller instead of onHandleIntent, so the transfer runs off this
        // thread. It can therefore be cancelled while the server waits on the latch.
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, request).create().startCommand(0, 1);
        File file = new File(service.getDownloadPath(uri));
        // Waits until the first half is on disk and the item reads DOWNLOADING.
        waitFor(() -> service.getItemState(uri) == CacheState.DOWNLOADING && file.length() > 0);

        service.cancelDownload(uri);
        // The cancel reaches the downloader as another started intent. It is delivered, and the
        // service destroyed, before the latch opens.
        downloader.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2).destroy();
        resume.countDown();
        // Releasing the latch lets the server thread finish; the test then waits for the partial
        // file to be gone.
        waitFor(() -> !file.exists());
        assertEquals(CacheState.CANCELLED, service.getItemState(uri));
    }

    @Test
    public void serverErrorAndHtmlAnswerEndInError() {
        // err.mp3 gets a 500, and page.mp3 a 200 with text/html; both must end in ERROR with no
        // file left behind.
        for (String name : new String[] {"err.mp3", "page.mp3"}) {
            String uri = download(name);
            assertEquals(name, CacheState.ERROR, service.getItemState(uri));
            assertFalse(name, new File(service.getDownloadPath(uri)).exists());
            assertNotNull(broadcast("AudioCache.broadcast.ERROR"));
        }
    }

    @Test
    public void deleteRemovesFile() {
        String uri = download("ep1.mp3");
        File file = new File(service.getDownloadPath(uri));
        // Runs AsyncTasks on the calling thread, so the delete work completes within
        // onStartCommand and idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service.onStartCommand(cacheIntent("DELETE", "FROM_URI", uri), 0, 2);
        idle();
        assertFalse(file.exists());
        assertEquals(file.getPath(), broadcast("AudioCache.broadcast.DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(service.isPinned(uri));
        // After delete the item is no longer pinned, and it reports READY.
        assertEquals(CacheState.READY, service.getItemState(uri));
    }

    @Test
    public void savedCacheLoadsIntoNewService() {
        String uri = download("ep1.mp3");
        // This saved position, 4200, must come back from the loaded cache.
        service.setPosition(uri, 4200);
        service.onStartCommand(cacheIntent("SAVE_CACHE", "FILENAME", "Podcast14591_cache.dat"), 0, 2);
        // AudioCacheSaver writes the file, and AudioCacheLoader later reads the same file name.
        next(AudioCacheSaver.class).onHandleIntent(request);
        idle();
        assertNotNull(broadcast("AudioCache.broadcast.SAVED"));
        // Destroying the first service makes the fresh one start without the item, as hasItem
        // shows.
        controller.destroy();

        AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
        assertFalse(fresh.hasItem(uri));
        fresh.onStartCommand(cacheIntent("LOAD_CACHE", "FILENAME", "Podcast14591_cache.dat"), 0, 1);
        next(AudioCacheLoader.class).onHandleIntent(request);
        idle();
        assertNotNull(broadcast("AudioCache.broadcast.LOADED"));
        assertEquals(CacheState.DOWNLOADED, fresh.getItemState(uri));
        // A downloaded item reloads pinned, and its file is still on disk.
        assertTrue(fresh.isPinned(uri));
        assertEquals(4200, fresh.getPosition(uri));
        assertTrue(new File(fresh.getDownloadPath(uri)).exists());
    }

    @Test
    public void downloadRefusedWithoutExternalStorage() {
        // With storage unmounted the request is refused up front: no worker starts and no item is
        // recorded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(service.startDownload(URL + "ep1.mp3", false, false));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(service.hasItem(URL + "ep1.mp3"));
    }

    @Test
    public void downloadedTrackBecomesRingtoneNotificationAndAlarmSoundElseError() throws Exception {
        AudioItemBuilder track = new AudioItemBuilder();
        track.url = download("ep1.mp3");
        // The two arrays are parallel: each type's copy must land in the standard folder at the
        // same index.
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] folders = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
        for (int i = 0; i < 3; i++) {
            setRingtone(track.build(), types[i]);
            // The default URI for the type now points at the copy, whose folder name and bytes are
            // checked.
            File copy = new File(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]).getPath());
            assertEquals(folders[i], copy.getParentFile().getName());
            assertArrayEquals(AUDIO, Files.readAllBytes(copy.toPath()));
        }
        assertNotNull(broadcast("SetRingtoneService.RINGTONE_SET"));
        assertNull(broadcast("SetRingtoneService.ERROR"));
        // A track that was never downloaded has no file to copy.
        track.url = URL + "other1.mp3";
        // The server would serve other1.mp3, but the cache has no file for it, so the service
        // sends ERROR.
        setRingtone(track.build(), RingtoneManager.TYPE_ALARM);
        assertNotNull(broadcast("SetRingtoneService.ERROR"));
    }

    /** Starts SetRingtoneService as the screens do and runs it here. */
    void setRingtone(AudioItem item, int type) {
        // Goes through startService so next() finds the intent; the item itself travels as an
        // extra.
        app.startService(new Intent(app, SetRingtoneService.class).putExtra(P + "SetRingtoneService.AUDIO_ITEM", item)
                .putExtra(P + "SetRingtoneService.AUDIO_FOLDER", "").putExtra(P + "SetRingtoneService.RINGTONE_TYPE", type));
        next(SetRingtoneService.class).onHandleIntent(request);
    }
}
